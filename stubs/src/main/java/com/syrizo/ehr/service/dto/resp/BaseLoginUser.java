/*
 * Stand-in for the EHR system's logged-in user.
 */
package com.syrizo.ehr.service.dto.resp;

import java.io.Serializable;

import lombok.Data;

@Data
public class BaseLoginUser implements Serializable {
    private Long userId;
    private String name;
    private String userName;
    private String mobile;
    private String avatar;
}
