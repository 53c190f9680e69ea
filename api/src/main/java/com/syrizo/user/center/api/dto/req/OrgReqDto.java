package com.syrizo.user.center.api.dto.req;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * @description: 组织列表 入参
 **/
@Data
public class OrgReqDto implements Serializable {
    //商户id
    private Long bizId;
    //查询用户id
    private Long userId;
    //管理的部门节点
    private Set<Long> managerOrgIds;
    //1：只查机构 2：只查管理的部门
    private String orgSymbol;
}
