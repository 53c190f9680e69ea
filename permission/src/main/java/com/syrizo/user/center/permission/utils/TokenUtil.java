/*
 * Reads the request source and token, each from a header or a same-named parameter, and decides
 * whether a request comes from the app.
 */
package com.syrizo.user.center.permission.utils;

import com.syrizo.user.center.permission.enums.ReqSource;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 请求凭证校验工具类
 */
public class TokenUtil {

    public static String getReqSource(HttpServletRequest request) {
        // A blank or missing header falls back to the parameter; the header wins when both are
        // present.
        return StringUtils.defaultIfBlank(request.getHeader(Conf.req_source), request.getParameter(Conf.req_source));
    }

    public static String getReqToken(HttpServletRequest request) {
        return StringUtils.defaultIfBlank(request.getHeader(Conf.req_token), request.getParameter(Conf.req_token));
    }

    public static boolean hasAppReqToken(HttpServletRequest request) {
        // Matches the app enum name ignoring case, so "APP" counts. It does not check that a token
        // is present.
        return StringUtils.equalsIgnoreCase(getReqSource(request), ReqSource.app.name());
    }
}
