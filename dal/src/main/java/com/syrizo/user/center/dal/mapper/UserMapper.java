/*
 * MyBatis mapper for users on top of the generic tk.mybatis CRUD. It looks up users by id,
 * organization node, login name or keyword, with variants that include deleted rows. It also
 * writes password, error-count, disabled, department and WeChat-binding changes, and finds a
 * business's admin and system account ids.
 */
package com.syrizo.user.center.dal.mapper;

import com.syrizo.user.center.dal.dto.UserQueryParams;
import com.syrizo.user.center.dal.entity.User;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * Extends tk.mybatis Mapper, so generic CRUD for User needs no SQL here; each method below needs a
 * matching mapped statement.
 */
public interface UserMapper extends Mapper<User> {

    //根据ID查询用户，包含已删除的
    User queryUserById(@Param("userId") Long userId);

    /**
     * Returns full rows; queryUserIdsByNodeIds returns only the ids for the same node set.
     */
    List<User> queryUserByNodeIds(@Param("nodeIds") Collection<Long> nodeIds);

    //查询用户包含已删除的，逻辑删除每一个根据用户的id查询  queryUserById()
    List<User> queryUserByIdsIncludeDeleted(@Param("userIds") Collection<Long> userIds);

    /**
     * Collected into a Set, so a user id repeated in the result appears once.
     */
    Set<Long> queryUserIdsByNodeIds(@Param("nodeIds") Collection<Long> nodeIds);

    void deleteUserRoleManageNodeByNodeId(Long nodeId);

    List<User> selectByIds(@Param("userIds") Collection<Long> userIds);

    /**
     * Pairs with getCountByQueryParams, which takes the same parameter object for the total.
     */
    List<User> queryUserByQueryParams(UserQueryParams queryParams);

    Integer getCountByQueryParams(UserQueryParams queryParams);

    /**
     * Both bizId and userId are bound, so the SQL can require the user to belong to that business.
     */
    void updateUserPassword(@Param("bizId") Long bizId, @Param("userId") Long userId, @Param("encryPassword") String encryPassword, @Param("updatorId") Long updatorId);

    /**
     * Sets the error count to the value passed in.
     */
    void updatePasswordErrorTimes(@Param("userId") Long userId, @Param("passwordErrorTimes") Integer passwordErrorTimes);

    /**
     * Disabled is passed as a boxed Integer flag, not a boolean.
     */
    void updateDisabled(@Param("userId") Long userId, @Param("disabled") Integer disabled);

    void unbindingWechatAccountsByUserId(@Param("userId") Long userId);

    /**
     * 删除用户
     * @param id
     * @param operatorId
     * @return
     */
    int deleteUserByUserId(@Param("id") Long id, @Param("operatorId") Long operatorId);

    /**
     * 批量修改用户所在部门
     * @param userIds
     * @param nodeId
     * @param updatorId
     * @return
     */
    int updateUserNodeByIds(@Param("userIds") Collection<Long> userIds, @Param("nodeId") Long nodeId, @Param("updatorId") Long updatorId);

    /**
     * 根据账号名称的关键字查询用户ID列表
     *
     * @param query  过滤条件
     * @param bizId  业务ID
     * @return 用户ID列表
     */
    Set<Long> getUserIdsByQuery(@Param("query") String query, @Param("bizId") Long bizId);

    /**
     * 根据登录名获取用户信息
     * @param loginName
     * @return
     */
    User getUserInfoByLoginName(@Param("loginName") String loginName);

    /**
     * 查询指定业务下的管理员账号 ID
     *
     * @param bizId  业务ID
     * @return 管理员账号 ID
     */
    Long selectAdminUserId(@Param("bizId") Long bizId);

    /**
     * 查询指定业务下的系统账号 ID
     *
     * @param bizId  业务ID
     * @return 系统账号 ID
     */
    Long selectSystemUserId(@Param("bizId") Long bizId);
}
