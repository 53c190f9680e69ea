/*
 * MyBatis mapper for business product corp rows; it adds single-row lookups and a batch
 * delete-status update to the generic tk.mybatis CRUD.
 */
package com.syrizo.user.center.dal.mapper;

import com.syrizo.user.center.dal.entity.BizProductCorp;

import java.util.Collection;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

public interface BizProductCorpMapper extends Mapper<BizProductCorp> {

    BizProductCorp selectByBizId(@Param("bizId") Long bizId);

    BizProductCorp selectByProductId(@Param("productId") Long productId);

    /**
     * Returns how many rows the update changed.
     */
    int batchUpdateDelStatus(@Param("productIds") Collection<Long> productIds, @Param("userId") Long userId);
}
