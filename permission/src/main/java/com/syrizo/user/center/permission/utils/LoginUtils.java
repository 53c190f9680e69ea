/*
 * Tracks the current user per thread and mirrors it into Redis. initCurrentUser reads the
 * LocalAccountDto from the HTTP session, stores a CurrentUserInfo in the thread-local and writes
 * it to Redis under a key built by getUserInfoKey. deleteCurrentUser rebuilds the same key and
 * deletes it, so both must run with the same request credentials and prefix. The key depends on
 * TokenUtil: app requests use the JWT token and its username, while others use the session id and
 * the session's account name.
 */
package com.syrizo.user.center.permission.utils;

import com.syrizo.cas.context.AccessControlContext;
import com.syrizo.cas.dto.AccountDto;
import com.syrizo.common.annotation.LoginNeedless;
import com.syrizo.skynet.manager.common.dto.CurrentUserInfo;
import com.syrizo.skynet.manager.common.dto.LocalAccountDto;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.web.method.HandlerMethod;

/**
 * 登录工具类
 */
public class LoginUtils {

    private static final Logger log = LoggerFactory.getLogger(LoginUtils.class);

    /**
     * Being an InheritableThreadLocal, a thread started while a user is set begins with the same
     * value. Pooled threads keep a value until it is overwritten or removed.
     */
    public static final ThreadLocal<CurrentUserInfo> currentUser = new InheritableThreadLocal<CurrentUserInfo>();
    public static final ThreadLocal<Long> currentBusinessCustomerId = new InheritableThreadLocal<>();


    public static void setCurrentUser(CurrentUserInfo user) {
        currentUser.set(user);
    }

    public static CurrentUserInfo getCurrentUser() {
        return currentUser.get();
    }

    /**
     * Returns null when no user has been set on this thread.
     */
    public static Long getCurrentUserId() {
        CurrentUserInfo loginUser = currentUser.get();
        if (loginUser != null) {
            return loginUser.getId();
        }
        return null;
    }

    public static void setCurrentUserBusinessCustomerId(Long businessCustomerId) {
        currentBusinessCustomerId.set(businessCustomerId);
    }
    public static Long getCurrentUserBusinessCustomerId() {
        return currentBusinessCustomerId.get();
    }

    public static void clearThreadLocalCurrentUserBusinessCustomerId(){
        currentBusinessCustomerId.remove();
    }

    private static Object deleteRedisValue(RedisTemplate<String, Object> redisTemplate, String key) {
        return redisTemplate.delete(key);
    }

    private static Object getRedisValue(RedisTemplate<String, Object> redisTemplate, String key) {
        ValueOperations<String, Object> valueOperations = redisTemplate.opsForValue();
        return valueOperations.get(key);
    }

    /**
     * Entries expire after Conf.FRONT_SESSION_TIMEOUT seconds; a blank key is silently skipped.
     */
    private static void setRedisValue(RedisTemplate<String, Object> redisTemplate, String key, Object value, String redisKeyPrefix) {
        if (StringUtils.isBlank(key)) {
            return;
        }

        ValueOperations<String, Object> valueOperations = redisTemplate.opsForValue();
        valueOperations.set(key, value, Conf.FRONT_SESSION_TIMEOUT, TimeUnit.SECONDS);
    }

    private static String getUserInfoKey(HttpServletRequest req, String redisKeyPrefix) throws IOException {
        String loginName = null;
        String cookie = null;

        // For app requests the token must carry a valid signature; otherwise drawJwtTokenUserName
        // throws and key building fails.
        if (TokenUtil.hasAppReqToken(req)) {
            loginName = AppTokenUtil.drawJwtTokenUserName(TokenUtil.getReqToken(req));
            cookie = TokenUtil.getReqToken(req);
        } else {
            loginName = SessionUtil.getLoginAccountName();
            cookie = SessionUtil.getSessionCookie();
        }
        // For example, prefix "uc:", session id "abc" and name "tom" give
        // "uc:abcskynet_LOGIN_KEY_tom". A null name or cookie appears as the text "null".
        return redisKeyPrefix + cookie + String.format(Conf.LOGIN_KEY, loginName);
    }

    public static void initCurrentUser(HttpServletRequest req, RedisTemplate<String, Object> redisTemplate, String redisKeyPrefix) throws Exception {
        // The key is computed before the session check, so a token failure throws even when no
        // account is cached.
        String key = getUserInfoKey(req, redisKeyPrefix);
        HttpSession httpSession = SessionUtil.getSession();
        if (Objects.nonNull(httpSession)) {
            // Only session-held accounts are cached. With no LOGIN_ACCOUNT_DTO attribute, nothing
            // is set on the thread or in Redis.
            LocalAccountDto accountDto = (LocalAccountDto) httpSession.getAttribute(Conf.LOGIN_ACCOUNT_DTO);
            if (Objects.nonNull(accountDto)) {
                CurrentUserInfo baseUser = new CurrentUserInfo();
                baseUser.setBusinessCustomerId(accountDto.getBizId());
                baseUser.setId(accountDto.getId());
                baseUser.setLoginName(accountDto.getUserName());
                setCurrentUser(baseUser);
                setRedisValue(redisTemplate, key, baseUser, redisKeyPrefix);
            }
        }
    }

    public static void deleteCurrentUser(HttpServletRequest req, RedisTemplate<String, Object> redisTemplate, String redisKeyPrefix) throws IOException {
        String key = getUserInfoKey(req, redisKeyPrefix);
        log.info("del,key:{}", key);
        if (StringUtils.isNotBlank(key)) {
            deleteRedisValue(redisTemplate, key);
        }
    }
    /**
     * Returns true when LoginNeedless is on the handler's class, its direct superclass or the
     * method itself. Handlers that are not a HandlerMethod give false.
     */
    public static boolean hasLoginNeedless(Object handler) {
        if (!(handler instanceof HandlerMethod)) {
            return false;
        }
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        Class<?> type = handlerMethod.getBeanType();
        LoginNeedless loginNeedless = type.getAnnotation(LoginNeedless.class);
        if (loginNeedless == null) {
            loginNeedless = type.getSuperclass().getAnnotation(LoginNeedless.class);
        }
        if (loginNeedless == null) {
            loginNeedless = handlerMethod.getMethodAnnotation(LoginNeedless.class);
        }
        return loginNeedless != null;
    }

    public static String buildConstkuaikeJsessionIdKey(String redisKeyPrefix) {
        AccountDto accountDto = AccessControlContext.getLoginAccount();
        // Without a logged-in account the id part becomes the text "null", e.g.
        // "uc:CONST_syrizo_JSESSION_ID:null".
        return redisKeyPrefix+ Conf.CONST_syrizo_JSESSION_ID + (Objects.nonNull(accountDto) ? accountDto.getId() : null);
    }

    public static String buildAppUserNameKey(String redisKeyPrefix, String username) {
        return redisKeyPrefix+ Conf.APP_USER_NAME + username;
    }

    public static String buildAppReqTokenKey(String redisKeyPrefix, String reqToken) {
        return redisKeyPrefix + Conf.APP_REQ_TOKEN + reqToken;
    }
    public static String getConstkuaikeJsessionId() {
        return AccessControlContext.getSessionCookie();
    }
}
