/*
 * Holds the input for creating an organization node and checks it in validate(). Each Guava
 * checkArgument throws IllegalArgumentException with its own message, so the first missing field
 * stops the check. Level and symbol are not checked and may be null.
 */
package com.syrizo.user.center.api.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description: 组织新增 入参
 **/
@Data
public class OrgAddReqDto implements Serializable {
    //商户id
    private Long bizId;
    //父部门id
    private Long pid;
    //部门名称
    private String name;
    //层级
    private Integer level;
    //符号 1：机构
    private String symbol;
    //新增操作人
    private Long userId;
    //管理的部门节点
    private Set<Long> manageNodeIds;

    /**
     * 参数校验
     */
    public void validate() {
        Preconditions.checkArgument(Objects.nonNull(this.bizId), "商户id不能为空");
        Preconditions.checkArgument(Objects.nonNull(this.pid), "父部门id不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.name), "部门名称不能为空");
        Preconditions.checkArgument(Objects.nonNull(this.userId), "用户id不能为空");
        // A null set and an empty set both fail, so at least one managed node id is required.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(this.manageNodeIds), "管理的部门不能为空");
    }
}
