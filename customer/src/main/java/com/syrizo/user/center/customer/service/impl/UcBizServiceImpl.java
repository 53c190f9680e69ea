/*
 * Implements the business lookups of `UcBizService` by logging the arguments and delegating to the
 * product-line or business mapper. Product-line calls are keyed by business id plus product type.
 * When no such line exists, a lookup returns null, and the update returns 0 without calling the
 * mapper.
 */
package com.syrizo.user.center.customer.service.impl;

import com.syrizo.user.center.api.dto.resp.BizCorpIdInfoRespDto;
import com.syrizo.user.center.api.service.UcBizService;
import com.syrizo.user.center.dal.entity.BizProduct;
import com.syrizo.user.center.dal.mapper.BizProductMapper;
import com.syrizo.user.center.dal.mapper.BusinessCustomerMapper;

import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description : 业务公司相关接口实现
 */
@Service
public class UcBizServiceImpl implements UcBizService {

    private static final Logger log = LoggerFactory.getLogger(UcBizServiceImpl.class);

    @Autowired
    private BizProductMapper bizProductMapper;
    @Autowired
    private BusinessCustomerMapper businessCustomerMapper;

    @Override
    public BizCorpIdInfoRespDto getBizCorpInfoByBizIdAndCorpIdStr(Long bizId, Integer productType, String excludeCorpIdStr) {
        log.info("getBizCorpInfoByBizIdAndCorpIdStr,bizId:{},productType:{},excludeCorpIdStr:{}", bizId, productType, excludeCorpIdStr);
        BizProduct bizProduct = bizProductMapper.getBizCorpInfoByBizIdAndCorpIdStr(bizId, productType, excludeCorpIdStr);
        if (Objects.isNull(bizProduct)) {
            return null;
        }
        BizCorpIdInfoRespDto respDto = new BizCorpIdInfoRespDto();
        respDto.setBizId(bizProduct.getBizId());
        respDto.setBizProductId(bizProduct.getId());
        respDto.setCorpId(bizProduct.getCorpId());
        respDto.setCorpIdStr(bizProduct.getCorpIdStr());
        return respDto;
    }

    @Override
    public String getCorpIdByBizIdAndProductType(Long bizId, Integer productType) {
        log.info("getCorpIdByBizIdAndProductType,bizId:{},productType:{}", bizId, productType);
        return bizProductMapper.getCorpIdByBizIdAndProductType(bizId, productType);
    }

    @Override
    public Integer updateBizCorpIdByBizIdAndCorpIdStr(Long bizId, String newCorpId, String oldCorpId, Integer productType) {
        log.info("updateBizCorpIdByBizIdAndCorpIdStr,bizId:{},newCorpId:{},oldCorpId:{},productType:{}", bizId, newCorpId, oldCorpId, productType);
        BizProduct bizProduct = bizProductMapper.selectByBizIdAndProductType(bizId, productType);
        if (Objects.isNull(bizProduct)) {
            return 0;
        }
        bizProductMapper.updateCorpIdByBizProductIdAndCorpIdStr(bizProduct.getId(), oldCorpId, newCorpId);
        return 1;
    }

    @Override
    public Integer getBizCanBindAmount(Long bizId, Integer productType) {
        log.info("getBizCanBindAmount,bizId:{},productType:{}", bizId, productType);
        BizProduct bizProduct = bizProductMapper.selectByBizIdAndProductType(bizId, productType);
        return Objects.isNull(bizProduct) ? null : bizProduct.getDeviceNum();
    }

    @Override
    public Integer getBusinessCustomerStatus(Long bizId, Integer productType) {
        log.info("getBusinessCustomerStatus,bizId:{},productType:{}", bizId, productType);
        return bizProductMapper.getStatusByBizIdAndProductType(bizId, productType);
    }

    @Override
    public String getBizName(Long bizId) {
        log.info("getBizName,bizId:{}", bizId);
        return businessCustomerMapper.getBizNameById(bizId);
    }

    @Override
    public Set<Long> queryAllBizIds() {
        log.info("queryAllBizIds");
        return businessCustomerMapper.queryAllBizIds();
    }

    @Override
    public Set<Long> queryProductBizIdsByProductType(Integer productType) {
        log.info("queryProductBizIdsByProductType,productType:{}", productType);
        return bizProductMapper.selectBizIdByProductType(productType);
    }
}
