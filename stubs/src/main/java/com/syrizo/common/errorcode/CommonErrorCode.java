/*
 * Stand-in for the syrizo common library's error codes.
 */
package com.syrizo.common.errorcode;

public enum CommonErrorCode {
    BUSINESS_ERROR
}
