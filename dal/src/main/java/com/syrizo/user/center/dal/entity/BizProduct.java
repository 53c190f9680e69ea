/*
 * Maps one row of biz_product. The last three fields are marked @Transient, so the mapper never
 * reads or writes them as columns of this table. They carry the same-named values from
 * BizProductCorp.
 */
package com.syrizo.user.center.dal.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

@Data
@Table(name = "biz_product")
public class BizProduct {

    /**
     * With the JDBC generator, the database assigns the id and the value is read back into this
     * field after an insert.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    private Long bizId;

    private Integer productType;

    private Integer type;

    private Integer status;

    private Date expireDate;

    private Integer assistantNum;

    private Integer deviceNum;

    private String deviceNumEncrypt;

    private String sale;

    private String permitMenu;

    private String permitRole;

    private String defaultDomain;

    private String userDomain;

    private Integer isDeleted;

    private Long createBy;

    private Date createTime;

    private Long updateBy;

    private Date updateTime;

    /**
     * 以下来自 biz_product_corp
     */
    @Transient
    private String corpId;

    @Transient
    private String corpIdStr;

    @Transient
    private String corpName;

}
