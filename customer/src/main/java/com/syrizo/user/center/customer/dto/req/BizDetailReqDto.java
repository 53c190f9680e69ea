/*
 * Request holding the id of one business for the detail query.
 */
package com.syrizo.user.center.customer.dto.req;

import lombok.Data;

@Data
public class BizDetailReqDto {
    private Long id;
}
