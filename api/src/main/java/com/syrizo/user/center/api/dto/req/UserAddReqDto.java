/*
 * Holds the input for adding a user. validateParams() requires the merchant, login name, node and
 * operator ids, and throws IllegalArgumentException on the first one missing; nickname and mobile
 * are not checked.
 */
package com.syrizo.user.center.api.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * @description: 用户新增 入参
 **/
@Data
public class UserAddReqDto implements Serializable {
    //商户id
    private Long bizId;
    //登录名
    private String userName;
    //昵称
    private String nickname;
    //手机号
    private String mobile;
    //所在部门
    private Long nodeId;
    //新增操作人
    private Long userId;

    /**
     * 参数校验
     */
    public void validateParams() {
        Preconditions.checkArgument(Objects.nonNull(this.bizId), "商户id不能为空");
        // A login name made only of spaces fails just as null or empty does.
        Preconditions.checkArgument(StringUtils.isNotBlank(this.userName), "登录名不能为空");
        Preconditions.checkArgument(Objects.nonNull(this.nodeId), "部门id不能为空");
        Preconditions.checkArgument(Objects.nonNull(this.userId), "用户id不能为空");
    }
}
