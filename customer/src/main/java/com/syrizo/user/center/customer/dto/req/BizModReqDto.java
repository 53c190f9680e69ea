/*
 * Edit request for a business: the fields of `BizReqDto` plus the business id. `validate` rejects
 * a null id before running the inherited checks.
 */
package com.syrizo.user.center.customer.dto.req;

import com.google.common.base.Preconditions;

import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class BizModReqDto extends BizReqDto {
    private Long id;

    @Override
    public void validate() {
        Preconditions.checkArgument(Objects.nonNull(id), "商户id不能为空");
        super.validate();
    }
}
