package com.syrizo.user.center.permission.service;

import com.syrizo.user.center.dal.entity.User;
import com.syrizo.user.center.permission.service.impl.UserSessionServiceImpl;

/**
 * 用户的会话流程--
 */
public interface UserSessionService {

    /**
     * 检查用户名和密码
     */
    User authenticationUser(String username, String password);

    /**
     * 获取验证码失败次数
     */
    int fetchKaptchaFailTimes();

    /**
     * 验证页面验证码，失败次数不大于3时不启用
     */
    UserSessionServiceImpl.KaptchaState authenticationKaptcha(int failTime, String captcha);

}
