/*
 * Validates a business request: a name of 2 to 30 characters and a non-empty list of product
 * lines, each checked by its own validate().
 */
package com.syrizo.user.center.customer.dto.req;

import com.google.common.base.Preconditions;

import java.util.List;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class BizReqDto {
    private String name;
    private List<BizProductReqDto> bizProducts;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotEmpty(name), "商户名称为空");
        Preconditions.checkArgument(name.length() <= 30 && name.length() >= 2, "商户名称2-30字符");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(bizProducts), "商户对应的产品线信息不能为空");
        // Stops at the first invalid product. As a side effect, it sets each null assistantNum to
        // 0.
        bizProducts.forEach(BizProductReqDto::validate);
    }
}
