/*
 * Maps one user row: its node, profile fields, several integer flags and audit fields. The
 * database assigns the id on insert, and the id is read back into the entity.
 */
package com.syrizo.user.center.dal.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Table(name = "user")
public class User {

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    private Long businessCustomerId;

    private Long nodeId;

    private String name;

    private String nickName;

    private String password;

    private String mobile;

    private String avatar;

    private Integer sex;

    private Integer expired;

    private Integer disabled;

    private Integer passwordErrorTimes;

    private Integer isSystem;

    private Integer isDel;

    private Long creatorId;

    private Date createTime;

    private Long updatorId;

    private Date updateTime;

}
