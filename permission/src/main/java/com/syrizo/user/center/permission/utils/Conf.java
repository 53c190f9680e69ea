/*
 * Holds the string keys, header names and limits shared by the login code. LoginUtils and
 * SessionUtil join these key prefixes with a Redis prefix and an id, name or token to form cache
 * keys.
 */
package com.syrizo.user.center.permission.utils;

/**
 * 登录常数
 */
public class Conf {

    /**
     * 登陆用户缓存
     */
    public static final String CONST_syrizo_JSESSION_ID = "CONST_syrizo_JSESSION_ID:";

    /**
     * Filled by String.format with a login name; for example, "tom" gives "skynet_LOGIN_KEY_tom".
     */
    public static final String LOGIN_KEY = "skynet_LOGIN_KEY_%s";

    /**
     * Session attribute name under which the LocalAccountDto of the logged-in user is stored.
     */
    public static final String LOGIN_ACCOUNT_DTO = "LOGIN_ACCOUNT_DTO";

    public static final String SKY_NET_USER_SESSION = "SKY_NET_USER_SESSION:";

    /**
     * In seconds: 6*60*60 = 21600, i.e. six hours. This is the TTL that LoginUtils sets on cached
     * users.
     */
    public static final long FRONT_SESSION_TIMEOUT = 6 * 60 * 60L;

    /**
     * 登陆类型为：app用户
     */
    public static final String APP_USER_NAME = "APP_USER_NAME:";

    public static final String APP_REQ_TOKEN = "APP_REQ_TOKEN:";

    /**
     * 请求来源参数名称
     */
    public static final String req_source = "req-source";

    /**
     * 请求凭证参数名称
     */
    public static final String req_token = "req-token";

    /**
     * XSS/SQL 防护配置键
     */
    public static final String xssAndSqlShield_trigger = "_xssAndSqlShield_trigger";
    public static final String xssAndSqlShield_excludeUrls = "_xssAndSqlShield_excludeUrls";

    public static final String user_login_fail_time = "user_login_fail_time";
    public static final int user_login_fail_time_num = 3;

    /**
     * 缓存前缀
     */
    public static final String UC_PREFIX = "uc:";
}
