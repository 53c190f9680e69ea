/*
 * Returns the hex form of a Shiro SHA-256 hash of the password with the login name as salt. Equal
 * inputs always give equal strings.
 */
package com.syrizo.user.center.permission.utils;

import org.apache.shiro.crypto.hash.Sha256Hash;

/**
 * 密码加盐加密，登录名为盐
 */
public class PasswordSaltUtil {

    public static String encryPassword(String loginName, String password) {
        return new Sha256Hash(password, loginName).toHex();
    }
}
