/*
 * Maps one business_customer row: a code, a name, a status, a delete flag and audit fields. The
 * database assigns the id on insert.
 */
package com.syrizo.user.center.dal.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Table(name = "business_customer")
public class BusinessCustomer {

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    private String code;

    private String name;

    private Integer status;

    private Integer isDel;

    private Long createdBy;

    private Long lastUpdatedBy;

    private Date lastUpdateDate;

}
