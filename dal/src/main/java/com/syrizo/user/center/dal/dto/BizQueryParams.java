/*
 * Filters and paging for a business query: text, status, type, product type, an expiry date range,
 * and offset and limit.
 */
package com.syrizo.user.center.dal.dto;

import java.util.Date;

import lombok.Data;

@Data
public class BizQueryParams {

    private String query;

    private Integer status;

    private Integer type;

    private Integer productType;

    private Date expiryStartDate;

    private Date expiryEndDate;

    private Integer offset;

    private Integer limit;

}
