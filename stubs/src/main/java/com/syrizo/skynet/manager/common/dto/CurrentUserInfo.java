/*
 * Stand-in for the manager platform's current-user record, kept in the thread and in Redis.
 */
package com.syrizo.skynet.manager.common.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class CurrentUserInfo implements Serializable {
    private Long id;
    private Long businessCustomerId;
    private String loginName;
}
