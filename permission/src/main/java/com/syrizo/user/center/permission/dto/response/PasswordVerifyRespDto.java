/*
 * Password check result: whether the password matched, and an error count.
 */
package com.syrizo.user.center.permission.dto.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class PasswordVerifyRespDto implements Serializable {

    private static final long serialVersionUID = -3543960608579545584L;

    private boolean correct;

    private int errorTimes;

}
