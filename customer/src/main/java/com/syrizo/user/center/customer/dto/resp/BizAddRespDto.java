/*
 * Result of adding a business: the administrator's login name and password.
 */
package com.syrizo.user.center.customer.dto.resp;

import lombok.Data;

@Data
public class BizAddRespDto {
    /**
     * 管理员登录名
     */
    private String userName;

    /**
     * 管理员密码
     */
    private String password;
}
