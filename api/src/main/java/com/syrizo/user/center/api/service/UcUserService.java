/*
 * Service contract for users tied to organisation nodes. It resolves user ids from node ids and
 * keyword searches within a company, and loads UserRespDto records by id, by node or by login
 * name. It also provides paged listing and add, delete, password reset and edit operations driven
 * by request DTOs.
 */
package com.syrizo.user.center.api.service;

import com.syrizo.user.center.api.dto.req.UserAddReqDto;
import com.syrizo.user.center.api.dto.req.UserBaseReqDto;
import com.syrizo.user.center.api.dto.req.UserListReqDto;
import com.syrizo.user.center.api.dto.req.UserModReqDto;
import com.syrizo.user.center.api.dto.resp.PageData;
import com.syrizo.user.center.api.dto.resp.UserRespDto;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Id lookups return Sets, so repeated ids are collapsed, while record lookups return Lists. Only
 * add returns an int; delete, password reset and edit return nothing.
 */
public interface UcUserService {

    /**
     * 查询成员Id在组织架构Id（节点id列表）。
     *
     * @param nodeIds 组织架构
     * @return 成员Id
     */
    Set<Long> queryUserIdsByNodeIds(Collection<Long> nodeIds);

    /**
     * 查询用户信息
     */
    List<UserRespDto> getUsersByIds(Collection<Long> userIds);

    /**
     * binner列表
     */
    PageData<List<UserRespDto>> list(UserListReqDto userListReqDto);

    /**
     * 新增binner
     */
    int add(UserAddReqDto reqDto);

    /**
     * 删除binner
     */
    void del(UserBaseReqDto reqDto);

    /**
     * 重置binner密码
     */
    void resetPassword(UserBaseReqDto reqDto);

    /**
     * 编辑binner
     */
    void mod(UserModReqDto reqDto);

    /**
     * 查询用户信息
     *
     * @param nodeIds 机构id
     * @return 用户信息
     */
    List<UserRespDto> queryUserByNodeIds(Collection<Long> nodeIds);

    /**
     * 根据关键字搜索用户，登录名和用户名
     * @param search    搜索关键词
     * @param bizId     公司id
     * @return 用户id
     */
    Set<Long> getUserIdsByQuery(String search, Long bizId);

    /**
     * 根据登录名查询用户信息
     * @param loginName 登录名
     * @return 用户信息
     */
    UserRespDto getUserInfoByLoginName(String loginName);
}
