/*
 * Serializable response holding only whether a user is disabled.
 */
package com.syrizo.user.center.permission.dto.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserStatusRespDto implements Serializable {

    private static final long serialVersionUID = -3543960608579545584L;

    private boolean disabled;

}
