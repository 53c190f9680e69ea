/*
 * Stand-in for the WeChat system's request that sets up a business's WeChat product line.
 */
package com.syrizo.skynet.manager.wechat.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class BizAddReq implements Serializable {
    private Long adminUserId;
    private Long bizId;
    private String bizName;
    private Long orgId;
    private Long sysUserId;
}
