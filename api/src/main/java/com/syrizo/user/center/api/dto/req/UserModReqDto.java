/*
 * Holds a batch move of users to one node; validate() throws IllegalArgumentException when the
 * user id set is null or empty, or when the node or operator id is null.
 */
package com.syrizo.user.center.api.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;

/**
 * @description: 用户修改部门 入参
 **/
@Data
public class UserModReqDto implements Serializable {
    //用户id
    private Set<Long> userIds;
    //修改后的部门
    private Long nodeId;
    //操作人
    private Long operatorId;

    public void validate() {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(userIds), "用户id为空");
        Preconditions.checkArgument(nodeId != null, "修改后的部门id为空");
        Preconditions.checkArgument(operatorId != null, "操作人id为空");
    }
}
