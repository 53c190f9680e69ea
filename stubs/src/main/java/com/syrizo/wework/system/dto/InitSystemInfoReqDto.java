/*
 * Stand-in for the WeWork system's request that sets up a business's WeWork product line.
 */
package com.syrizo.wework.system.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class InitSystemInfoReqDto implements Serializable {
    private Long adminUserId;
    private Long bizId;
    private List<String> menuCodes;
    private Long orgId;
    private Long sysUserId;
}
