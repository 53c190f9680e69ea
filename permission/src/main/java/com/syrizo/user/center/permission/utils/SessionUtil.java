/*
 * Reads the login state of the request bound to the current thread through Spring's
 * RequestContextHolder. Each getter fetches the HttpSession and, where needed, the LocalAccountDto
 * stored under Conf.LOGIN_ACCOUNT_DTO. They return null when that attribute is absent.
 */
package com.syrizo.user.center.permission.utils;

import com.syrizo.skynet.manager.common.dto.LocalAccountDto;

import java.util.Objects;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SessionUtil {

    public static HttpSession getSession() {
        // Outside a request-bound thread the attributes are null, so this throws
        // NullPointerException.
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // getSession() without an argument creates a session when none exists, so calling any
        // getter here may start a new session.
        return requestAttributes.getRequest().getSession();
    }

    public static String getSessionCookie() {
        String sessionCookie = null;
        HttpSession httpSession = getSession();
        if (Objects.nonNull(httpSession)){
            sessionCookie = httpSession.getId();
        }
        return sessionCookie;
    }

    public static String getLoginAccountName() {
        String name = null;
        HttpSession httpSession = getSession();
        if (Objects.nonNull(httpSession)){
            LocalAccountDto accountDto = (LocalAccountDto) httpSession.getAttribute(Conf.LOGIN_ACCOUNT_DTO);
            if (Objects.nonNull(accountDto)){
                name = accountDto.getUserName();
            }
        }
        return name;
    }

    public static LocalAccountDto getAccountDto() {
        LocalAccountDto accountDto = null;
        HttpSession httpSession = getSession();
        if (Objects.nonNull(httpSession)){
            accountDto = (LocalAccountDto) httpSession.getAttribute(Conf.LOGIN_ACCOUNT_DTO);
        }
        return accountDto;
    }

    /**
     * For example, prefix "uc:" and name "tom" give "uc:SKY_NET_USER_SESSION:tom".
     */
    public static String getSkyNetUserSessionKey(String redisKeyPrefix,String name){
        return redisKeyPrefix + Conf.SKY_NET_USER_SESSION +name;
    }
}
