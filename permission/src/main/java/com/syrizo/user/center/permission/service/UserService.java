/*
 * Operations on the logged-in user's own account: changing or verifying the password, and asking
 * whether the account is disabled.
 */
package com.syrizo.user.center.permission.service;

import com.syrizo.user.center.permission.dto.response.PasswordVerifyRespDto;
import com.syrizo.user.center.permission.dto.response.UserStatusRespDto;

/**
 *  密码相关
 */
public interface UserService {

    /** 更新用户密码 **/
    void modPassword(String oldPassword, String newPassword);

    /** 校验用户密码 **/
    PasswordVerifyRespDto verifyPassword(String oldPassword);

    UserStatusRespDto queryStatus();
}
