/*
 * Provides the user-center user operations as a Spring service over MyBatis-style mappers: lookups
 * by node or id, a paged and permission-scoped listing, adding, deleting, password reset, bulk
 * department changes and lookup by login name. Each entry point validates its request DTO first,
 * then calls mappers, then copies `User` rows into `UserRespDto` objects. The paged listing has
 * the most logic: it builds the visible user set from the caller and their managed node subtrees,
 * and builds the department filter from the chosen node subtree. It then pages, counts, and fills
 * in creator, updater and node names. The only shared state is the injected mappers and the
 * configured default password.
 */
package com.syrizo.user.center.user.service.impl;

import com.google.common.base.Functions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.user.center.api.common.ErrorCode;
import com.syrizo.user.center.api.dto.req.UserAddReqDto;
import com.syrizo.user.center.api.dto.req.UserBaseReqDto;
import com.syrizo.user.center.api.dto.req.UserListReqDto;
import com.syrizo.user.center.api.dto.req.UserModReqDto;
import com.syrizo.user.center.api.dto.resp.PageData;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.user.center.api.service.UcUserService;
import com.syrizo.user.center.dal.dto.UserQueryParams;
import com.syrizo.user.center.dal.entity.BizProductCorp;
import com.syrizo.user.center.dal.entity.BusinessCustomer;
import com.syrizo.user.center.dal.entity.User;
import com.syrizo.user.center.dal.mapper.BizProductCorpMapper;
import com.syrizo.user.center.dal.mapper.BusinessCustomerMapper;
import com.syrizo.user.center.dal.mapper.OrganizationMapper;
import com.syrizo.user.center.dal.mapper.UserMapper;
import com.syrizo.user.center.permission.service.NodeService;
import com.syrizo.user.center.permission.utils.PasswordSaltUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @desc 用户中心-用户模块接口
 */
@Service
public class UcUserServiceImpl implements UcUserService {

    private static final Logger log = LoggerFactory.getLogger(UcUserServiceImpl.class);

    @Autowired
    private UserMapper userMapper;
    @Autowired
    private NodeService nodeService;
    @Autowired
    private OrganizationMapper organizationMapper;
    @Autowired
    private BizProductCorpMapper bizProductCorpMapper;
    @Autowired
    private BusinessCustomerMapper businessCustomerMapper;

    /**
     * 初始化用户默认密码,与用户名一起加密
     */
    @Value("${user.default-password}")
    String defaultPassword;

    /**
     * 根据节点id查询用户id集合,body 是节点id集合
     *
     * @param nodeIds
     * @return
     */
    @Override
    public Set<Long> queryUserIdsByNodeIds(Collection<Long> nodeIds) {
        log.info("queryUserIdsByNodeIds,nodeIds:{}", nodeIds);

        // 检查节点id集合
        if (CollectionUtils.isEmpty(nodeIds)) {
            // Null or empty input returns an immutable empty set without a database call, so
            // callers must not add to the result.
            return Collections.emptySet();
        }

        return userMapper.queryUserIdsByNodeIds(nodeIds);
    }

    /**
     * 根据userId集合查询用户信息
     *
     * @param userIds
     * @return
     */
    @Override
    public List<UserRespDto> getUsersByIds(Collection<Long> userIds) {
        log.info("getUsersByIds,userIds:{}", userIds);

        // 检查userIds 集合
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyList();
        }

        // The result may be shorter than userIds when some ids do not exist, and its order follows
        // the mapper, not the input.
        List<User> users = userMapper.selectByIds(userIds);

        if (CollectionUtils.isEmpty(users)) {
            return Collections.emptyList();
        }

        // Only id, avatar, mobile, name, nickname, node id and business id are copied; creator,
        // updater and node name stay unset, unlike in list.
        List<UserRespDto> userRespDtos = Lists.newArrayListWithCapacity(users.size());
        for (User user : users) {
            UserRespDto userRespDto = new UserRespDto();
            userRespDtos.add(userRespDto);

            userRespDto.setId(user.getId());
            userRespDto.setAvatar(user.getAvatar());
            userRespDto.setMobile(user.getMobile());
            userRespDto.setName(user.getName());
            userRespDto.setNickname(user.getNickName());
            userRespDto.setNodeId(user.getNodeId());
            userRespDto.setBizId(user.getBusinessCustomerId());
        }

        return userRespDtos;
    }

    /**
     * 用户分页查询接口
     *
     * @param reqDto
     * @return
     */
    @Override
    public PageData<List<UserRespDto>> list(UserListReqDto reqDto) {
        log.info("userList,reqDto:{}", reqDto);

        // 检验参数
        reqDto.validateParams();

        PageData<List<UserRespDto>> pageData = new PageData<>();
        pageData.setPageDto(reqDto.getPageDto());

        // 构造 queryParams
        // 权限数据的结构需要下面的可见节点和用户id
        Set<Long> manageUserIds = Sets.newHashSet();// 默认加入登录用户id
        // The caller's own id is always in the set, so the user-id filter passed to the query is
        // never empty.
        manageUserIds.add(reqDto.getUserId());
        // Stays null when the request has no managed nodes, and then the visible users are just
        // the caller.
        Set<Long> manageNodeIds = null;

        if (CollectionUtils.isNotEmpty(reqDto.getManageNodeIds())) {
            manageNodeIds = Sets.newHashSet();
            manageNodeIds.addAll(reqDto.getManageNodeIds());

            // Managed nodes are widened to their descendants in the same business, e.g. managed
            // {5} with descendants {6,7} gives {5,6,7}.
            Set<Long> posterityIds = nodeService.getPosterityIds(reqDto.getManageNodeIds(),reqDto.getBizId());

            if (CollectionUtils.isNotEmpty(posterityIds)) {
                manageNodeIds.addAll(posterityIds);
            }
        }

        // Also guards the null case from the branch above.
        if (CollectionUtils.isNotEmpty(manageNodeIds)) {
            Set<Long> userIds = userMapper.queryUserIdsByNodeIds(manageNodeIds);
            if (CollectionUtils.isNotEmpty(userIds)) {
                manageUserIds.addAll(userIds);
            }
        }

        // 选中部门
        Long nodeId = reqDto.getNodeId();
        Set<Long> queryNodeIds = null;
        // Without a selected department, queryNodeIds stays null and no department filter is
        // applied.
        if (Objects.nonNull(nodeId)) {// 因为部门id是long类型,使用objects.nonNull 判断空
            queryNodeIds = Sets.newHashSet();
            queryNodeIds.add(nodeId);

            // The selected node and its whole subtree count as "in the department", e.g. node 6
            // with child 8 filters on {6,8}.
            Set<Long> nodeIds = nodeService.getPosterityIds(reqDto.getNodeId(),reqDto.getBizId());

            if (CollectionUtils.isNotEmpty(nodeIds)) {
                queryNodeIds.addAll(nodeIds);
            }

        }

        // 构造查询参数
        UserQueryParams userQueryParams = convertFromUserListReqDto(reqDto, manageUserIds, queryNodeIds);

        // 查询user
        List<User> users = userMapper.queryUserByQueryParams(userQueryParams);

        // An empty page is returned with its page object but without data, and the count is not
        // queried.
        if (CollectionUtils.isEmpty(users)) {
            return pageData;
        }

        // 查询总数，分页数据需要
        int count = userMapper.getCountByQueryParams(userQueryParams);
        // The count goes onto the object returned by reqDto.getPageDto(), the same getter whose
        // result was placed on pageData at the start.
        reqDto.getPageDto().setCount(count);

        // 查询 creator 和 updator 信息
        Set<Long> creatorAndUpdatorIds = users.stream().map(User::getCreatorId).collect(Collectors.toSet());
        creatorAndUpdatorIds.addAll(users.stream().map(User::getUpdatorId).collect(Collectors.toSet()));
        // Creators and updaters of the whole page are loaded in one query instead of per row.
        List<User> creatorAndUpdator = userMapper.selectByIds(creatorAndUpdatorIds);

        Set<Long> nodeIds = users.stream().map(User::getNodeId).collect(Collectors.toSet());

        // Node names are fetched in one call for the distinct node ids on this page.
        Map<Long, String> nodeId2NameMap = organizationMapper.selectIdAndNameByIds(nodeIds);

        // 构建返回值
        buildResult(users, creatorAndUpdator, nodeId2NameMap, pageData);

        return pageData;
    }

    /**
     * 新增用户
     *
     * @param reqDto
     * @return
     */
    @Override
    public int add(UserAddReqDto reqDto) {
        log.info("addUser,reqDto:{}", reqDto);

        //用户参数检查
        reqDto.validateParams();

        // Login-name uniqueness is checked before insert; a clash is reported through the return
        // code rather than an exception.
        User existUser = userMapper.getUserInfoByLoginName(reqDto.getUserName());

        if (existUser == null) {
            User user = convertFromUserAddReqDto(reqDto);
            // The default password is hashed with the user name as salt. resetPassword later salts
            // with the stored name, which is this same user name, so a reset restores the same
            // hash.
            user.setPassword(PasswordSaltUtil.encryPassword(reqDto.getUserName(), defaultPassword));

            userMapper.insertSelective(user);
        } else {
            return ErrorCode.USER_IS_EXISTS.getCode();
        }

        // 0 means success; any non-zero value is an ErrorCode code.
        return 0;
    }

    /**
     * 删除账号并解绑微信
     *
     * @param reqDto
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void del(UserBaseReqDto reqDto) {
        log.info("delUser,reqDto:{}", reqDto);
        //用户参数合法化校验
        reqDto.validateParams();
        // WeChat accounts are unbound before the user row is deleted; both run in one transaction,
        // so any exception rolls back both.
        userMapper.unbindingWechatAccountsByUserId(reqDto.getUserId());
        userMapper.deleteUserByUserId(reqDto.getUserId(), reqDto.getOperatorId());

    }

    /**
     * 重置密码
     *
     * @param reqDto
     */
    public void resetPassword(UserBaseReqDto reqDto) {
        log.info("reset password, params={}", reqDto);

        reqDto.validateParams();

        User user = userMapper.selectByPrimaryKey(reqDto.getUserId());

        // A missing user is an error here, unlike getUserInfoByLoginName, which returns null.
        if (user == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "用户不存在");
        }

        // The default-password hash is rebuilt from the stored name, the same salt used at
        // creation.
        userMapper.updateUserPassword(reqDto.getBizId(), reqDto.getUserId(), PasswordSaltUtil.encryPassword(user.getName(), defaultPassword), reqDto.getOperatorId());
        // The account is also re-enabled and its failed-login counter cleared, so the user can log
        // in with the default password straight away.
        userMapper.updateDisabled(reqDto.getUserId(), 0);
        userMapper.updatePasswordErrorTimes(reqDto.getUserId(), 0);

    }

    /**
     * 批量修改用户部门
     *
     * @param reqDto
     */

    public void mod(UserModReqDto reqDto) {
        log.info("mod user with params ={}", reqDto);

        // 参数校验
        reqDto.validate();

        // One bulk update moves every listed user to the same node and records the operator.
        userMapper.updateUserNodeByIds(reqDto.getUserIds(), reqDto.getNodeId(), reqDto.getOperatorId());

    }

    /**
     * 根据节点ids查询节点下面所有的用户
     *
     * @param nodeIds
     * @return
     */
    @Override
    public List<UserRespDto> queryUserByNodeIds(Collection<Long> nodeIds) {
        log.info("queryUserByNodeIds, nodeIds:{}", nodeIds);

        if (CollectionUtils.isEmpty(nodeIds)) {
            return Collections.emptyList();
        }

        // Unlike queryUserIdsByNodeIds, this returns full rows, which are reduced to the few
        // fields convertFromUser copies.
        List<User> users = userMapper.queryUserByNodeIds(nodeIds);

        if (CollectionUtils.isEmpty(users)) {
            return Collections.emptyList();
        }


        final List<UserRespDto> userRespDtos = Lists.newArrayListWithCapacity(users.size());
        for (User user : users) {
            UserRespDto userRespDto = convertFromUser(user);
            userRespDtos.add(userRespDto);
        }
        return userRespDtos;
    }

    @Override
    public Set<Long> getUserIdsByQuery(String query, Long bizId) {
        log.info("getUserIdsByQuery,query:{}, bizId:{}", query, bizId);
        // No blank or null check: query and bizId go to the mapper as given.
        return userMapper.getUserIdsByQuery(query, bizId);
    }

    /**
     * 根据用户名直接查询用户
     *
     * @param loginName
     * @return
     */
    public UserRespDto getUserInfoByLoginName(String loginName) {
        log.info("getUserInfoByLoginName,loginName:{}", loginName);
        UserRespDto userRespDto = null;
        // A blank login name yields null, not an empty DTO.
        if (StringUtils.isBlank(loginName)) {
            return userRespDto;
        }
        User user = userMapper.getUserInfoByLoginName(loginName);
        if (Objects.isNull(user)) {
            return userRespDto;
        }

        // Both lookups use the user's business customer id, and either may find nothing.
        BizProductCorp bizProductCorp = bizProductCorpMapper.selectByBizId(user.getBusinessCustomerId());

        BusinessCustomer businessCustomer = businessCustomerMapper.queryByBusinessCustomerId(user.getBusinessCustomerId());

        userRespDto = new UserRespDto();

        userRespDto.setId(user.getId());
        userRespDto.setNickname(user.getNickName());
        userRespDto.setName(user.getName());
        userRespDto.setBizId(user.getBusinessCustomerId());
        userRespDto.setMobile(user.getMobile());
        userRespDto.setNodeId(user.getNodeId());

        if (Objects.nonNull(bizProductCorp)) {
            userRespDto.setCorpId(bizProductCorp.getCorpId());
            userRespDto.setCorpIdStr(bizProductCorp.getCorpIdStr());
        }
        if (Objects.nonNull(businessCustomer)) {
            userRespDto.setBizCode(businessCustomer.getCode());
            userRespDto.setBizName(businessCustomer.getName());
            // Overwrites the bizId set above with the customer record's id, the key it was looked
            // up by.
            userRespDto.setBizId(businessCustomer.getId());
        }

        return userRespDto;
    }

    /**
     * The same manageUserIds set is used both as userIds and manageUserIds on the query.
     */
    private UserQueryParams convertFromUserListReqDto(UserListReqDto reqDto, Set<Long> manageUserIds, Set<Long> queryNodeIds) {
        UserQueryParams userQueryParams = new UserQueryParams();

        userQueryParams.setBizId(reqDto.getBizId());
        userQueryParams.setNodeIds(queryNodeIds);
        userQueryParams.setUserIds(manageUserIds);
        userQueryParams.setQuery(reqDto.getQuery());
        userQueryParams.setManageUserIds(manageUserIds);
        // Assumes a 1-based page number: pageNum 3 with pageSize 20 gives offset 40 and limit 20,
        // while pageNum 1 gives offset 0.
        userQueryParams.setOffset((reqDto.getPageDto().getPageNum() - 1) * reqDto.getPageDto().getPageSize());
        userQueryParams.setLimit(reqDto.getPageDto().getPageSize());

        return userQueryParams;
    }

    private void buildResult(List<User> users, List<User> creatorAndUpdators, Map<Long, String> nodeId2NameMap, PageData<List<UserRespDto>> pageData) {
        List<UserRespDto> userRespDtos = Lists.newArrayListWithCapacity(users.size());

        // Collectors.toMap throws on duplicate keys, so this relies on selectByIds returning each
        // id at most once.
        Map<Long, User> id2UserMap = creatorAndUpdators.stream().collect(Collectors.toMap(User::getId, Functions.identity()));

        for (User user : users) {
            UserRespDto userRespDto = new UserRespDto();
            userRespDtos.add(userRespDto);

            userRespDto.setId(user.getId());
            userRespDto.setName(user.getName());
            userRespDto.setNickname(user.getNickName());
            userRespDto.setNodeId(user.getNodeId());

            // The node name stays unset when no organization row matched the user's node.
            if (nodeId2NameMap.containsKey(user.getNodeId())) {
                userRespDto.setNodeName(nodeId2NameMap.get(user.getNodeId()));
            }

            userRespDto.setMobile(user.getMobile());

            // 创建人
            userRespDto.setCreatorId(user.getCreatorId());
            userRespDto.setCreateTime(user.getCreateTime());

            // Creator name and nickname are filled only when the creator was among the users
            // loaded in list; the updater block below follows the same rule.
            if (id2UserMap.containsKey(user.getCreatorId())) {
                userRespDto.setCreatorName(id2UserMap.get(user.getCreatorId()).getName());
                userRespDto.setCreatorNickname(id2UserMap.get(user.getCreatorId()).getNickName());
            }

            userRespDto.setUpdatorId(user.getUpdatorId());
            userRespDto.setUpdateTime(user.getUpdateTime());

            if (id2UserMap.containsKey(user.getUpdatorId())) {
                userRespDto.setUpdatorName(id2UserMap.get(user.getUpdatorId()).getName());
                userRespDto.setUpdatorNickname(id2UserMap.get(user.getUpdatorId()).getNickName());
            }
        }

        // The built list replaces any data already on pageData.
        pageData.setData(userRespDtos);
    }

    private User convertFromUserAddReqDto(UserAddReqDto reqDto) {
        User user = new User();

        user.setBusinessCustomerId(reqDto.getBizId());
        user.setName(reqDto.getUserName());
        user.setNickName(reqDto.getNickname());
        user.setMobile(reqDto.getMobile());
        user.setNodeId(reqDto.getNodeId());
        // The requesting user becomes both creator and updater. The two new Date() calls may
        // differ by a few milliseconds.
        user.setCreatorId(reqDto.getUserId());
        user.setCreateTime(new Date());
        user.setUpdatorId(reqDto.getUserId());
        user.setUpdateTime(new Date());
        // New accounts are always marked as non-system (0).
        user.setIsSystem(NumberUtils.INTEGER_ZERO);

        return user;
    }


    /**
     * Copies only the business id, id, name and nickname; mobile, node and audit fields stay
     * unset.
     */
    private UserRespDto convertFromUser(User user) {
        UserRespDto userRespDto = new UserRespDto();

        userRespDto.setBizId(user.getBusinessCustomerId());
        userRespDto.setId(user.getId());
        userRespDto.setName(user.getName());
        userRespDto.setNickname(user.getNickName());

        return userRespDto;
    }


}
