/*
 * Stand-in for the sign-in (CAS) client's account.
 */
package com.syrizo.cas.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class AccountDto implements Serializable {
    private Long id;
    private String name;
    private String mobile;
    private String avatar;
    private Integer sex;
}
