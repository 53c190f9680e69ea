/*
 * Maps one biz_product_corp row, holding a corp id and its string form for the product named by
 * bizProductId. The database assigns the id on insert.
 */
package com.syrizo.user.center.dal.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Table(name = "biz_product_corp")
public class BizProductCorp {

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    private Long bizProductId;

    private String corpId;

    private String corpIdStr;

    private Integer isDeleted;

    private Long createBy;

    private Date createTime;

    private Long updateBy;

    private Date updateTime;

}
