/*
 * Stand-in for the syrizo common library's business exception: an error code and a message.
 */
package com.syrizo.common.exception;

import com.syrizo.common.errorcode.CommonErrorCode;

public class BusinessException extends RuntimeException {
    private final CommonErrorCode code;

    public BusinessException(CommonErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public CommonErrorCode getCode() {
        return code;
    }
}
