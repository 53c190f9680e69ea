/*
 * Carries the filters and paging for department-management queries: business id, department name,
 * node id and a PageDto, with no validation of its own.
 */
package com.syrizo.user.center.api.dto.req;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/**
 * @description: 部门管理模块 请求入参
 **/
@Data
public class OrgManagerReqDto implements Serializable {
    private static final long serialVersionUID = -1237060692801593100L;
    //商户id
    private Long bizId;
    //部门名称
    private String orgName;
    //部门id (node_id)
    private Long nodeId;
    //分页信息
    private PageDto pageDto;
}
