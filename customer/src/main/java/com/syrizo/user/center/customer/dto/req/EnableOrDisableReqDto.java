/*
 * Request to switch one product line's status. `validateParams` requires both the product line id
 * and the status to be non-null.
 */
package com.syrizo.user.center.customer.dto.req;

import com.google.common.base.Preconditions;

import java.util.Objects;

import lombok.Data;

@Data
public class EnableOrDisableReqDto {
    private Long bizProductId;
    private Integer status;

    public void validateParams() {
        Preconditions.checkArgument(Objects.nonNull(bizProductId), "产品线id不能为空");
        Preconditions.checkArgument(Objects.nonNull(status), "状态不能为空");
    }
}
