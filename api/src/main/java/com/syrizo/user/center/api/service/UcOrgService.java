/*
 * Service contract for an organisation tree scoped by bizId. It covers listing nodes as OrgWithNum
 * trees, paging one level of children, adding, modifying and deleting nodes, expanding node ids to
 * all their descendants, and fetching single Node entries without their children.
 */
package com.syrizo.user.center.api.service;

import com.syrizo.common.dto.resp.Node;
import com.syrizo.user.center.api.dto.req.OrgAddReqDto;
import com.syrizo.user.center.api.dto.req.OrgDelReqDto;
import com.syrizo.user.center.api.dto.req.OrgManagerReqDto;
import com.syrizo.user.center.api.dto.req.OrgModReqDto;
import com.syrizo.user.center.api.dto.req.OrgReqDto;
import com.syrizo.user.center.api.dto.resp.OrgManagerRespDto;
import com.syrizo.user.center.api.dto.resp.OrgWithNum;
import com.syrizo.user.center.api.dto.resp.PageData;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Add, modify and delete each return an int result. Both the descendant lookup and the Node
 * lookups take the bizId alongside the node ids.
 */
public interface UcOrgService {

    /**
     * 组织列表
     */
    List<OrgWithNum> list(OrgReqDto orgReq);

    /**
     * 组织架构列表--只获取一层
     */
    PageData<List<OrgManagerRespDto>> infoWithChild(OrgManagerReqDto orgManagerReq);

    /**
     * 增加节点
     */
    int addNode(OrgAddReqDto orgAddReq);

    /**
     * 修改节点
     */
    int modNode(OrgModReqDto orgModReq);

    /**
     * 删除节点
     */
    int deleteNode(OrgDelReqDto orgDelReq);

    /**
     * 获取所有子孙节点id
     *
     * @param orgIds 节点id
     * @return 子孙节点id
     */
    Set<Long> getPosterityIds(Set<Long> orgIds, Long bizId);

    /**
     * 查询机构下的所有节点，不包括子节点
     *
     * @param bizId   企业id
     * @param nodeIds 查询条件的节点id列表
     * @return 查询到的目标节点列表
     */
    List<Node> getNodeWithoutChildren(Long bizId, Collection<Long> nodeIds);

    /**
     * 查询机构下的节点
     *
     * @param bizId 企业id
     * @param orgId 机构id
     * @return 查询到的节点
     */
    Node getNode(Long bizId, Long orgId);
}
