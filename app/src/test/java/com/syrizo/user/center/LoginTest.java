/*
 * Tests login against the database, Redis and a mock HTTP session: password authentication and the
 * captcha gate, changing and verifying a password with an error counter that disables the account,
 * moving the session user into the thread and Redis, and the Redis lock's ownership and expiry.
 * The request field is bound to the thread before each test and unbound after it, so session-based
 * helpers find a request and none carries over to the next test.
 */
package com.syrizo.user.center;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrizo.common.exception.BusinessException;
import com.syrizo.skynet.manager.common.dto.CurrentUserInfo;
import com.syrizo.user.center.dal.entity.User;
import com.syrizo.user.center.permission.service.UserService;
import com.syrizo.user.center.permission.service.UserSessionService;
import com.syrizo.user.center.permission.service.impl.UserSessionServiceImpl.KaptchaState;
import com.syrizo.user.center.permission.utils.AppTokenUtil;
import com.syrizo.user.center.permission.utils.Conf;
import com.syrizo.user.center.permission.utils.LoginBeanUtil;
import com.syrizo.user.center.permission.utils.LoginUtils;
import com.syrizo.user.center.permission.utils.PasswordSaltUtil;
import com.syrizo.user.center.permission.utils.RedisDistributedLock;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The mock request plays the web container's part: it is bound to the thread as Spring MVC
 * would bind it.
 */
class LoginTest extends ServiceTestBase {

    @Autowired
    private UserSessionService userSessionService;
    @Autowired
    private UserService userService;
    @Autowired
    private RedisDistributedLock redisLock;
    @Resource
    private RedisTemplate<String, Object> redisTemplate;
    @Value("${spring.redis.key.prefix}")
    private String prefix;

    private final MockHttpServletRequest request = new MockHttpServletRequest();

    @BeforeEach
    void bindRequest() {
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    @AfterEach
    void unbindRequest() {
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * Creates a user in a new business, stores a password encoded by PasswordSaltUtil from the
     * login name and the plain password, then reloads the row.
     */
    private User withPassword(String name, String password) {
        Long biz = newBiz();
        Long id = user(biz, 1L, name);
        userMapper.updateUserPassword(biz, id, PasswordSaltUtil.encryPassword(name, password), id);
        return userMapper.selectByPrimaryKey(id);
    }

    @Test
    void authenticationAndCaptcha() {
        String name = unique("login");
        User user = withPassword(name, "secret1");
        assertEquals(user.getId(), userSessionService.authenticationUser(name, "secret1").getId());
        // A wrong password, a deleted user and a user flagged is_system all authenticate to null
        // rather than throwing.
        assertNull(userSessionService.authenticationUser(name, "secret2"));
        userMapper.deleteUserByUserId(user.getId(), user.getId());
        assertNull(userSessionService.authenticationUser(name, "secret1"));
        String system = unique("system");
        User systemUser = withPassword(system, "secret1");
        jdbcTemplate.update("UPDATE user SET is_system = 1 WHERE id = ?", systemUser.getId());
        assertNull(userSessionService.authenticationUser(system, "secret1"));

        // fetchKaptchaFailTimes reads the count stored in the session, while authenticationKaptcha
        // takes a count itself. A count of 3 passes with no text, 4 with no text is MISS, and text
        // is compared ignoring case, so "abcd" matches "AbCd" and "abce" does not.
        request.getSession().setAttribute(Conf.user_login_fail_time, 4);
        assertEquals(4, userSessionService.fetchKaptchaFailTimes());
        assertEquals(KaptchaState.OK, userSessionService.authenticationKaptcha(3, null));
        assertEquals(KaptchaState.MISS, userSessionService.authenticationKaptcha(4, null));
        request.getSession().setAttribute("kaptchaText", "AbCd");
        assertEquals(KaptchaState.ERROR, userSessionService.authenticationKaptcha(4, "abce"));
        assertEquals(KaptchaState.OK, userSessionService.authenticationKaptcha(4, "abcd"));
    }

    @Test
    void passwordErrorsDisableTheAccountAtTheEighth() {
        String name = unique("pwd");
        User user = withPassword(name, "oldpass");
        CurrentUserInfo current = new CurrentUserInfo();
        current.setId(user.getId());
        current.setBusinessCustomerId(user.getBusinessCustomerId());
        // modPassword, verifyPassword and queryStatus act on the user set as current here.
        LoginUtils.setCurrentUser(current);

        // A five-character new password is refused with IllegalArgumentException, while the
        // eight-character newpass1 is accepted below.
        assertThrows(IllegalArgumentException.class, () -> userService.modPassword("oldpass", "short"));
        // A blank password is not correct and is not counted: the next wrong one reports 1 error,
        // and the right one resets the stored count to 0.
        assertFalse(userService.verifyPassword(" ").isCorrect());
        assertEquals(1, userService.verifyPassword("nope").getErrorTimes());
        assertTrue(userService.verifyPassword("oldpass").isCorrect());
        assertEquals(0, userMapper.selectByPrimaryKey(user.getId()).getPasswordErrorTimes());
        userService.modPassword("oldpass", "newpass1");
        assertEquals(user.getId(), userSessionService.authenticationUser(name, "newpass1").getId());

        // Seven failed changes with a wrong old password each throw but leave the account enabled.
        // The eighth disables it, and after that even the correct password is refused.
        for (int i = 1; i < 8; i++) {
            assertThrows(BusinessException.class, () -> userService.modPassword("bad", "newpass2"));
        }
        assertFalse(userService.queryStatus().isDisabled());
        assertThrows(BusinessException.class, () -> userService.modPassword("bad", "newpass2"));
        assertTrue(userService.queryStatus().isDisabled());
        assertThrows(BusinessException.class, () -> userService.verifyPassword("newpass1"));
    }

    @Test
    void currentUserGoesFromTheSessionIntoTheThreadAndRedis() throws Exception {
        User user = withPassword(unique("web"), "secret1");
        // initCurrentUser turns the account stored in the session into the thread's current user.
        request.getSession().setAttribute(Conf.LOGIN_ACCOUNT_DTO, LoginBeanUtil.user2LocalAccountDto(user));
        LoginUtils.initCurrentUser(request, redisTemplate, prefix);
        CurrentUserInfo current = LoginUtils.getCurrentUser();
        assertEquals(user.getId(), current.getId());
        assertEquals(user.getBusinessCustomerId(), current.getBusinessCustomerId());
        assertEquals(user.getName(), current.getLoginName());
        // The Redis key is built from the prefix, the session id and LOGIN_KEY formatted with the
        // login name; deleteCurrentUser removes it.
        String key = prefix + request.getSession().getId() + String.format(Conf.LOGIN_KEY, user.getName());
        assertEquals(current, redisTemplate.opsForValue().get(key));
        LoginUtils.deleteCurrentUser(request, redisTemplate, prefix);
        assertFalse(redisTemplate.hasKey(key));

        String token = AppTokenUtil.initJwtToken("appuser");
        // An APP source header with a token parameter switches the key to the token and the name
        // carried in it, "appuser", and the stored value still equals the session user's info.
        request.addHeader(Conf.req_source, "APP");
        request.setParameter(Conf.req_token, token);
        LoginUtils.initCurrentUser(request, redisTemplate, prefix);
        String appKey = prefix + token + String.format(Conf.LOGIN_KEY, "appuser");
        assertEquals(current, redisTemplate.opsForValue().get(appKey));
        LoginUtils.deleteCurrentUser(request, redisTemplate, prefix);
        assertFalse(redisTemplate.hasKey(appKey));
    }

    @Test
    void lockIsExclusiveUntilUnlockedByItsOwner() throws Exception {
        String key = unique("lock");
        // While a holds the key, b is refused whether its third argument is 2 or 0.
        redisLock.lock(key, "a", 2, 10, 10);
        assertThrows(BusinessException.class, () -> redisLock.lock(key, "b", 2, 10, 10));
        assertThrows(BusinessException.class, () -> redisLock.lock(key, "b", 0, 10, 10));
        // With the thread interrupted the attempt also fails. Thread.interrupted() then proves the
        // flag was left set and clears it, so later calls and the sleep are not cut short.
        Thread.currentThread().interrupt();
        assertThrows(BusinessException.class, () -> redisLock.lock(key, "b", 2, 10, 10));
        assertTrue(Thread.interrupted());
        assertThrows(BusinessException.class, () -> redisLock.lock(key, "b", 0, 10, 10));
        redisLock.unlock(key, "a");
        // The 1 in b's fourth argument lets its hold lapse within the 1100 ms sleep, so c then
        // acquires the key.
        redisLock.lock(key, "b", 0, 1, 10);
        Thread.sleep(1100);
        redisLock.lock(key, "c", 0, 10, 10);
        // b no longer owns the key, so its unlock leaves c's hold in place and d is refused until
        // c unlocks.
        redisLock.unlock(key, "b");
        assertThrows(BusinessException.class, () -> redisLock.lock(key, "d", 0, 10, 10));
        redisLock.unlock(key, "c");
        redisLock.lock(key, "d", 0, 10, 10);
        redisLock.unlock(key, "d");
    }
}
