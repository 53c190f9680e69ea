/*
 * Maps one organization row. NodeServiceImpl copies its id, pid and name into Node objects, so pid
 * must hold the parent row's id for rows to link into a tree.
 */
package com.syrizo.user.center.dal.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Table(name = "organization")
public class Organization {

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    private Long businessCustomerId;

    /**
     * Any value that matches no id among the business's rows leaves the row without a parent when
     * Node.buildNodeMap links by pid.
     */
    private Long pid;

    private String name;

    private Integer level;

    /**
     * 1：机构
     */
    private String symbol;

    private Long creatorId;

    private Date createTime;

    private Long updatorId;

    private Date updateTime;

}
