/*
 * Names the user to act on, its merchant and the operator; validateParams() throws
 * IllegalArgumentException with that field's message when any of the three ids is null.
 */
package com.syrizo.user.center.api.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

import lombok.Data;

/**
 * @description: 用户操作 入参
 **/
@Data
public class UserBaseReqDto implements Serializable {
    //商户id
    private Long bizId;
    //被操作的用户
    private Long userId;
    //操作人
    private Long operatorId;

    /**
     * 参数校验
     */
    public void validateParams() {
        Preconditions.checkArgument(Objects.nonNull(this.bizId), "商户id不能为空");
        Preconditions.checkArgument(Objects.nonNull(this.userId), "用户id不能为空");
        Preconditions.checkArgument(Objects.nonNull(this.operatorId), "操作人id不能为空");
    }
}
