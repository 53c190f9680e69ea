package com.syrizo.user.center.api.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * 商户绑定的企业账号信息
 */
@Data
public class BizCorpIdInfoRespDto implements Serializable {
    //商户id
    private Long bizId;
    //商户的产品id
    private Long bizProductId;
    //corpId
    private String corpId;
    //corp_id_str
    private String corpIdStr;
}
