/*
 * Values for changing an organization node: the business and node id, new name and parent, updater
 * and update time.
 */
package com.syrizo.user.center.dal.dto;

import java.util.Date;

import lombok.Data;

@Data
public class OrgModParams {

    private Long bizId;

    private Long id;

    private String name;

    private Long pid;

    private Long updatorId;

    private Date updateTime;

}
