/*
 * Stand-in for the manager platform's logged-in account, kept in the HTTP session.
 */
package com.syrizo.skynet.manager.common.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class LocalAccountDto implements Serializable {
    private Long id;
    private String name;
    private String userName;
    private String mobile;
    private Integer sex;
    private String avatar;
    private Long bizId;
}
