package com.syrizo.user.center.customer.service;

import com.syrizo.user.center.customer.dto.req.BizDetailReqDto;
import com.syrizo.user.center.customer.dto.req.BizListReqDto;
import com.syrizo.user.center.customer.dto.req.BizModReqDto;
import com.syrizo.user.center.customer.dto.req.BizReqDto;
import com.syrizo.user.center.customer.dto.req.EnableOrDisableReqDto;
import com.syrizo.user.center.customer.dto.resp.BizAddRespDto;
import com.syrizo.user.center.customer.dto.resp.BizRespDto;

import java.util.List;

/**
 * @description : 商户服务接口
 */
public interface BizService {

    /**
     * 商户列表
     */
    List<BizRespDto> list(BizListReqDto reqDto);

    /**
     * 启用禁用产品线
     */
    void enableOrDisable(EnableOrDisableReqDto reqDto);

    /**
     * 商户详情
     */
    BizRespDto bizDetail(BizDetailReqDto reqDto);

    /**
     * 新增商户
     */
    BizAddRespDto add(BizReqDto reqDto);

    /**
     * 修改商户
     */
    void mod(BizModReqDto reqDto);
}
