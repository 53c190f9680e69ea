/*
 * MyBatis mapper for business customers on top of the generic tk.mybatis CRUD. It offers a
 * filtered list and count pair, a status update over a set of ids, and a few id and name lookups.
 */
package com.syrizo.user.center.dal.mapper;

import com.syrizo.user.center.dal.dto.BizQueryParams;
import com.syrizo.user.center.dal.entity.BusinessCustomer;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

public interface BusinessCustomerMapper extends Mapper<BusinessCustomer> {

    List<BusinessCustomer> selectByQueryParams(BizQueryParams queryParams);

    /**
     * Takes the same BizQueryParams as the list query, so both read one set of filter properties.
     */
    Integer selectCountByQueryParams(BizQueryParams queryParams);

    BusinessCustomer queryByBusinessCustomerId(@Param("businessCustomerId") Long businessCustomerId);

    /**
     * A plain int status is applied to every id in the set in a single statement.
     */
    int updateBusinessCustomerStatus(@Param("businessCustomerIdSet") Set<Long> businessCustomerIdSet, @Param("status") int status);

    String queryMaxBusinessCustomerCode();

    String getBizNameById(@Param("bizId") Long bizId);

    Set<Long> queryAllBizIds();
}
