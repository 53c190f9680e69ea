/*
 * Business as returned to callers: id, code, name and its list of product lines.
 */
package com.syrizo.user.center.customer.dto.resp;

import java.util.List;

import lombok.Data;

@Data
public class BizRespDto {
    /**
     * 商户id
     */
    private Long id;

    /**
     * 商户编码
     */
    private String code;

    /**
     * 商户名称
     */
    private String name;

    /**
     * 产品线
     */
    private List<BizProductRespDto> bizProducts;
}
