/*
 * Stand-in for the sign-in (CAS) client's context, which is not part of this project: it holds
 * the signed-in account and its session cookie for the current thread, as the client's filter
 * would set them.
 */
package com.syrizo.cas.context;

import com.syrizo.cas.dto.AccountDto;

public class AccessControlContext {

    private static final ThreadLocal<AccountDto> loginAccount = new ThreadLocal<>();
    private static final ThreadLocal<String> sessionCookie = new ThreadLocal<>();

    public static void set(AccountDto account, String cookie) {
        loginAccount.set(account);
        sessionCookie.set(cookie);
    }

    public static AccountDto getLoginAccount() {
        return loginAccount.get();
    }

    public static String getSessionCookie() {
        return sessionCookie.get();
    }
}
