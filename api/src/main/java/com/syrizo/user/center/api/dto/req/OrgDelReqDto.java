/*
 * Carries the input for deleting a department node. validateParams checks with Guava Preconditions
 * that every field is present before use.
 */
package com.syrizo.user.center.api.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;

/**
 * @description: 组织删除 入参
 **/
@Data
public class OrgDelReqDto implements Serializable {
    //商户id
    private Long bizId;
    //要删除的部门
    private Long nodeId;
    //删除操作人
    private Long userId;
    //管理的部门节点
    private Set<Long> manageNodeIds;

    /**
     * 参数校验
     */
    public void validateParams() {
        // Checks run in order, and the first failure throws IllegalArgumentException with its
        // message, so later fields go unchecked.
        Preconditions.checkArgument(Objects.nonNull(this.bizId), "商户id不能为空");
        Preconditions.checkArgument(Objects.nonNull(this.nodeId), "部门id不能为空");
        Preconditions.checkArgument(Objects.nonNull(this.userId), "用户id不能为空");
        // A set that is empty is rejected just like null, so at least one managed id is required.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(this.manageNodeIds), "管理的部门不能为空");
    }
}
