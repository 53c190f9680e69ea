/*
 * Stand-in for the WeWork system's request that replaces a business's menu codes.
 */
package com.syrizo.wework.system.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class UpdateBizMenuCodeDto implements Serializable {
    private Long bizId;
    private List<String> menuCodes;
}
