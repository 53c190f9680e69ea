/*
 * Lists request sources; app is the only one.
 */
package com.syrizo.user.center.permission.enums;

/**
 * 请求来源
 */
public enum ReqSource {
    app
}
