/*
 * Service contract for company (bizId) data, mostly keyed by a bizId and an Integer productType
 * code: bindable corp ids, the current corp id, replacing one corp id with another, and counts and
 * status.
 */
package com.syrizo.user.center.api.service;

import com.syrizo.user.center.api.dto.resp.BizCorpIdInfoRespDto;

import java.util.Set;

/**
 * @description: 业务公司相关接口
 **/
public interface UcBizService {

    /**
     * 根据企业id以及产品类型查询可绑定企业id
     *
     * @param bizId       企业id
     * @param productType 产品类型
     * @param excludeCorpIdStr  排除的id字符串
     * @return 可绑定企业id
     */
    BizCorpIdInfoRespDto getBizCorpInfoByBizIdAndCorpIdStr(Long bizId, Integer productType, String excludeCorpIdStr);

    /**
     * 根据企业id以及产品类型查询机构id
     *
     * @param bizId       企业id
     * @param productType 产品类型
     * @return 机构id
     */
    String getCorpIdByBizIdAndProductType(Long bizId, Integer productType);

    /**
     * 修改机构id
     * @param bizId       企业id
     * @param newCorpId   新机构id
     * @param oldCorpId   旧机构id
     * @param productType 产品类型
     */
    Integer updateBizCorpIdByBizIdAndCorpIdStr(Long bizId, String newCorpId, String oldCorpId, Integer productType);

    /**
     * @param bizId       企业id
     * @param productType 产品类型
     * @return 可绑定企业id数量
     */
    Integer getBizCanBindAmount(Long bizId, Integer productType);

    /**
     * Takes the same bizId and productType pair as the lookups above and returns the status as an
     * Integer.
     */
    Integer getBusinessCustomerStatus(Long bizId , Integer productType);

    String getBizName(Long bizId);

    /**
     * Returned as a Set, so each id appears at most once.
     */
    Set<Long> queryAllBizIds();

    /**
     * Limited to companies matching the given product type code.
     */
    Set<Long> queryProductBizIdsByProductType(Integer productType);
}
