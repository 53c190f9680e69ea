/*
 * Turns a business's organization rows into Node objects for AbstractNodeService, copying only id,
 * pid and name. The children lists are left empty, and the nodes keep the order that findAll
 * returns.
 */
package com.syrizo.user.center.permission.service.impl;

import com.google.common.collect.Lists;
import com.syrizo.common.dto.resp.Node;
import com.syrizo.user.center.dal.entity.Organization;
import com.syrizo.user.center.dal.mapper.OrganizationMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 组织架构节点，从数据库读取
 */
@Service
public class NodeServiceImpl extends AbstractNodeService {

    @Autowired
    private OrganizationMapper organizationMapper;

    @Override
    protected List<Node> getAllNodeFromDb(Long bizId) {
        List<Node> nodes = Lists.newArrayList();
        for (Organization organization : organizationMapper.findAll(bizId)) {
            Node node = new Node();
            node.setId(organization.getId());
            node.setPid(organization.getPid());
            node.setName(organization.getName());
            nodes.add(node);
        }
        return nodes;
    }
}
