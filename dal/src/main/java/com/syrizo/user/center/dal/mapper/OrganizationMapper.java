/*
 * MyBatis mapper for organization nodes: lookups by business, parent, ids or root name, a filtered
 * list and count pair, and updates and deletes scoped by business id. OrgQueryParams is passed
 * without @Param, so its properties are referenced by name in the SQL.
 */
package com.syrizo.user.center.dal.mapper;

import com.syrizo.user.center.dal.annotations.MapF2F;
import com.syrizo.user.center.dal.dto.OrgModParams;
import com.syrizo.user.center.dal.dto.OrgQueryParams;
import com.syrizo.user.center.dal.entity.Organization;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

public interface OrganizationMapper extends Mapper<Organization> {

    /**
     * Pairs with queryOrgCountByIds, which takes the same parameter object so the list and the
     * total use one filter.
     */
    List<Organization> queryOrgByIds(OrgQueryParams queryParams);

    List<Organization> selectByBizId(@Param("bizId") Long bizId);

    Organization queryRootNode(@Param("bizId") Long bizId);

    int queryOrgCountByIds(OrgQueryParams queryParams);

    List<Organization> selectByPidAndOrgName(@Param("pid") Long pid, @Param("orgName") String orgName);

    int updateOrgNameAndPid(OrgModParams orgModParams);

    /**
     * Takes bizId as well as the ids, so the SQL can limit the delete to one business.
     */
    int deleteByIds(@Param("bizId") Long bizId, @Param("ids") Set<Long> ids);

    /**
     * Returns a map keyed by node id with the name as value, so callers can label nodes without
     * loading full rows.
     */
    @MapF2F
    Map<Long, String> selectIdAndNameByIds(@Param("nodeIds") Collection<Long> nodeIds);

    List<Organization> findAll(@Param("bizId") Long bizId);

    /**
     * 查询根节点：以 _ 拼接的最长名称
     * @param bizId 业务id
     * @param rootName 根组织名
     * @return 根组织节点
     */
    Organization selectRoot(@Param("bizId") Long bizId, @Param("rootName") String rootName);
}
