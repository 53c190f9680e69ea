/*
 * MyBatis queries for business products, layered on the generic tk.mybatis CRUD for BizProduct.
 * Each @Param name is the placeholder the mapped SQL binds to, so renaming one breaks the
 * statement. Lookups key on a business id plus a product type, a corp id string, product ids or a
 * domain. Single-value returns yield null when nothing matches, and MyBatis throws if more than
 * one row comes back.
 */
package com.syrizo.user.center.dal.mapper;

import com.syrizo.user.center.dal.annotations.MapF2F;
import com.syrizo.user.center.dal.entity.BizProduct;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * Because it extends tk.mybatis Mapper, inserts, primary-key selects and other generic CRUD come
 * without SQL here. Each method below needs a matching mapped statement, or MyBatis fails when the
 * method is called.
 */
public interface BizProductMapper extends Mapper<BizProduct> {

    //根据业务ID、产品类型和corpIdStr获取企业产品信息
    BizProduct getBizCorpInfoByBizIdAndCorpIdStr(@Param("bizId")Long bizId, @Param("productType")Integer productType, @Param("corpIdStr")String corpIdStr);

    /**
     * Returns a single String, so a query that matches several rows makes MyBatis throw rather
     * than pick one; no match gives null.
     */
    String getCorpIdByBizIdAndProductType(@Param("bizId")Long bizId, @Param("productType") Integer productType);

    /**
     * Returns void, so the caller cannot tell whether any row matched both bizProductId and
     * corpIdStr.
     */
    void updateCorpIdByBizProductIdAndCorpIdStr(@Param("bizProductId")Long bizProductId, @Param("corpIdStr")String corpIdStr, @Param("corpId")String corpId);

    /**
     * Same bizId and productType pair as getStatusByBizIdAndProductType, but this method returns
     * the whole row; a second matching row makes MyBatis throw.
     */
    BizProduct selectByBizIdAndProductType(@Param("bizId") Long bizId, @Param("productType") Integer productType);

    /**
     * Fetches products for many businesses in one round trip; the result is an empty list, not
     * null, when nothing matches.
     */
    List<BizProduct> selectByBizIds(@Param("bizIds") Collection<Long> bizIds);

    /**
     * Status comes first and the id second, but both are named, so the SQL binds them by name and
     * not by position.
     */
    void updateStatus(@Param("status") Integer status, @Param("bizProductId") Long bizProductId);

    /**
     * The result is a boxed Integer and is null when no product matches, so check it before
     * unboxing to int.
     */
    Integer getStatusByBizIdAndProductType(@Param("bizId") Long bizId, @Param("productType") Integer productType);

    /**
     * Unlike selectByBizIdAndProductType, there is no type filter here, so one business can yield
     * several rows; with no match the list is empty.
     */
    List<BizProduct> getByBizId(@Param("bizId") Long bizId);

    /**
     * 判断产品前端地址(域名)是否存在
     * @param domain
     * @return
     */
    int existsDomain(@Param("domain") String domain);

    /**
     * 校验域名是否存在
     * @param domains
     * @return
     */
    Boolean checkDomainIsExist(@Param("domains") Collection<String> domains);

    /**
     * 根据业务id获取corp_id_str
     *
     * @param bizId 业务id
     * @return
     */
    String getCorpIdStrByBizId(@Param("bizId") Long bizId);

    /**
     * 根据产品id集合查询对应的域名
     * @param productIds 产品id集合
     * @return map<产品id，产品域名>
     */
    @MapF2F
    Map<Long, String> getDomainByProductIds(@Param("productIds") Collection<Long> productIds);

    /**
     * 检查产品Id是否存在
     * @param productIds
     * @return
     */
    int checkProductIsExist(@Param("productIds") Collection<Long> productIds);

    /**
     * 校验产品类型是否存在
     * @param productTypeSet
     * @param bizId
     * @return
     */
    boolean checkProductTypeIsExist(@Param("productTypeSet") Collection<Integer> productTypeSet, @Param("bizId") Long bizId);

    /**
     * 批量更新产品删除状态
     * @param productIds
     * @param userId
     * @return
     */
    int batchUpdateDelStatus(@Param("productIds") Collection<Long> productIds, @Param("userId") Long userId);

    /**
     * 根据产品类型批量获取业务id
     *
     * @param productType 产品类型
     * @return 业务id集合
     */
    Set<Long> selectBizIdByProductType(@Param("productType") Integer productType);
}
