/*
 * Holds a list request's filters and paging and turns them into BizQueryParams for the data layer.
 * Call validate() before convert2BizQueryParams(), because conversion reads the page number and
 * size without null checks.
 */
package com.syrizo.user.center.customer.dto.req;

import com.google.common.base.Preconditions;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.user.center.dal.dto.BizQueryParams;

import java.util.Date;
import java.util.Objects;

import lombok.Data;

@Data
public class BizListReqDto {
    private String query;
    private Integer status;
    private Integer productType;
    private Integer type;
    private Date expiryStartDate;
    private Date expiryEndDate;
    private PageDto pageDto;

    public void validate() {
        // Each failed check throws IllegalArgumentException with its message. pageDto is checked
        // first so the later getters never run on null.
        Preconditions.checkArgument(Objects.nonNull(pageDto), "分页对象不能为空");
        Preconditions.checkArgument(Objects.nonNull(pageDto.getPageNum()), "分页页码不能为空");
        Preconditions.checkArgument(Objects.nonNull(pageDto.getPageSize()), "每页大小不能为空");
    }

    public BizQueryParams convert2BizQueryParams() {
        BizQueryParams bizQueryParams = new BizQueryParams();
        bizQueryParams.setQuery(this.query);
        bizQueryParams.setStatus(this.status);
        bizQueryParams.setType(this.type);
        bizQueryParams.setProductType(this.productType);
        bizQueryParams.setExpiryStartDate(this.expiryStartDate);
        bizQueryParams.setExpiryEndDate(this.expiryEndDate);
        // Page numbers start at 1 here: pageNum 3 with pageSize 20 gives offset 40 and limit 20.
        bizQueryParams.setOffset((this.pageDto.getPageNum() - 1) * this.pageDto.getPageSize());
        bizQueryParams.setLimit(this.pageDto.getPageSize());
        return bizQueryParams;
    }
}
