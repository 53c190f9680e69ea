/*
 * Serves one merchant's department tree. It lists departments as trees, with each node flagged by
 * whether the caller may manage it. It pages department details with direct and total user counts,
 * parent names and operator names. It also adds, edits and deletes departments. Access is decided
 * by expanding the caller's managed department ids to their descendants through NodeService and
 * checking whether the target id is in that set. Each mutation returns 0 on success or a positive
 * ErrorCode value from the first failed check, and clears the merchant's NodeService cache after
 * writing so that later descendant lookups see the new tree.
 */
package com.syrizo.user.center.org.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.common.dto.resp.Node;
import com.syrizo.user.center.api.common.ErrorCode;
import com.syrizo.user.center.api.dto.req.OrgAddReqDto;
import com.syrizo.user.center.api.dto.req.OrgDelReqDto;
import com.syrizo.user.center.api.dto.req.OrgManagerReqDto;
import com.syrizo.user.center.api.dto.req.OrgModReqDto;
import com.syrizo.user.center.api.dto.req.OrgReqDto;
import com.syrizo.user.center.api.dto.resp.OrgManagerRespDto;
import com.syrizo.user.center.api.dto.resp.OrgWithNum;
import com.syrizo.user.center.api.dto.resp.PageData;
import com.syrizo.user.center.api.service.UcOrgService;
import com.syrizo.user.center.dal.dto.OrgModParams;
import com.syrizo.user.center.dal.dto.OrgQueryParams;
import com.syrizo.user.center.dal.entity.Organization;
import com.syrizo.user.center.dal.entity.User;
import com.syrizo.user.center.dal.mapper.OrganizationMapper;
import com.syrizo.user.center.dal.mapper.UserMapper;
import com.syrizo.user.center.permission.service.NodeService;
import com.syrizo.user.center.permission.utils.RedisDistributedLock;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service implementing UcOrgService; all department reads go through OrganizationMapper and
 * all tree walks through NodeService.
 */
@Service
public class UcOrgServiceImpl implements UcOrgService {

    private static final Logger log = LoggerFactory.getLogger(UcOrgServiceImpl.class);


    @Autowired
    private OrganizationMapper organizationMapper;
    @Autowired
    private UserMapper userMapper;
    @Autowired
    private NodeService nodeService;

    /**
     * Start of the Redis lock key used by modNode; the merchant id and a fixed suffix are
     * appended, giving one lock per merchant.
     */
    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;

    /**
     * Used only by modNode, around the cycle check and the update.
     */
    @Autowired
    private RedisDistributedLock redisLock;

    /**
     * 查询所有节点
     *
     * @param orgReqDto
     * @return
     */
    @Override
    public List<OrgWithNum> list(OrgReqDto orgReqDto) {
        log.info("query all orgs with params:{}", orgReqDto);
        // The caller-supplied managed ids may be null; a fresh set is created below so the user's
        // own department can still be added.
        Set<Long> manageNodeIdSet = orgReqDto.getManagerOrgIds();
        User user = userMapper.queryUserById(orgReqDto.getUserId());
        // 管理的部门为空时新建集合，并加入用户所在的部门
        if (manageNodeIdSet == null) {
            manageNodeIdSet = new HashSet<>();
        }
        // If the user exists, their own department joins the managed ids, so it counts as
        // accessible even when not explicitly managed. The set is then replaced by NodeService's
        // descendant expansion for the merchant.
        if (user != null) {
            manageNodeIdSet.add(user.getNodeId());
        }
        // 获取用户管理的部门的所有子部门，放到其管理的部门id列表中
        manageNodeIdSet = nodeService.getPosterityIds(manageNodeIdSet, orgReqDto.getBizId());

        List<Organization> orgList;
        // 查询用户有权限的所有组织id
        if ("2".equals(orgReqDto.getOrgSymbol())) {
            // Symbol "2" fetches only departments inside the expanded set. Any other symbol
            // fetches every department of the merchant, and from() marks those outside the set as
            // disabled.
            OrgQueryParams queryParams = new OrgQueryParams();
            queryParams.setBizId(orgReqDto.getBizId());
            queryParams.setIds(manageNodeIdSet);
            orgList = organizationMapper.queryOrgByIds(queryParams);
        } else {
            // 查询商户全部组织
            orgList = organizationMapper.selectByBizId(orgReqDto.getBizId());
        }
        // 封装结果对象
        List<OrgWithNum> nodeList = Lists.newArrayList();
        for (Organization org : orgList) {
            // Each node's disabled flag depends on membership in the expanded set; an empty set
            // disables every node.
            nodeList.add(from(org, manageNodeIdSet));
        }
        List<OrgWithNum> result = null;
        // Symbol "1" builds partial trees; every other symbol, including "2" with its filtered
        // list, goes to the full tree builder.
        if ("1".equals(orgReqDto.getOrgSymbol())){
            result = OrgWithNum.buildPartOrgNodeTrees(nodeList);
        }else {
            result = OrgWithNum.buildNodeTrees(nodeList);
        }
        return result;
    }

    /**
     * 查询部门下所有子节点详情
     *
     * @param params
     * @return
     */
    @Override
    public PageData<List<OrgManagerRespDto>> infoWithChild(OrgManagerReqDto params) {
        log.info("query infoWithChild with params={}", params);
        PageData<List<OrgManagerRespDto>> pageData = new PageData<>();
        // Total and current-page counts are written further down into the request's page object.
        pageData.setPageDto(params.getPageDto());
        List<OrgManagerRespDto> managerRespDtoList = Lists.newArrayList();
        pageData.setData(managerRespDtoList);

        // 当前查询的节点id，如果没有，则为根节点
        Long queryNodeId = params.getNodeId();
        // With no node id the merchant's root is used; its id is read straight from the query
        // result.
        if (queryNodeId == null) {
            Organization organization = queryRootNode(params.getBizId());
            queryNodeId = organization.getId();
        }

        // 当前节点及其子节点，是需要查询节点的详细信息的
        Set<Long> queryNodeIds = new HashSet<>();
        // The node itself plus all its descendants form the scope. The same scope is used both for
        // the paged department query and for loading users, so user counts never include users
        // outside it.
        queryNodeIds.add(queryNodeId);
        queryNodeIds.addAll(nodeService.getPosterityIds(queryNodeId, params.getBizId()));
        if (CollectionUtils.isEmpty(queryNodeIds)) {
            return pageData;
        }

        // The name filter and paging apply only to this first query. The same params object is
        // reused below for the parent lookup with both cleared.
        OrgQueryParams queryParams = new OrgQueryParams();
        queryParams.setOrgName(params.getOrgName());
        queryParams.setBizId(params.getBizId());
        queryParams.setIds(queryNodeIds);
        // 当前页部门
        queryParams.setPageDto(params.getPageDto());
        List<Organization> organizationList = organizationMapper.queryOrgByIds(queryParams);
        // The count query runs with the same filter as the page query, so the total matches the
        // filtered list rather than the whole scope.
        if (params.getPageDto() != null) {
            //总条数
            params.getPageDto().setCount(organizationMapper.queryOrgCountByIds(queryParams));
            //当前页条数
            params.getPageDto().setCurPageCount(organizationList.size());
        }
        // 查询所有子部门和当前部门下的所有用户
        List<User> userList = userMapper.queryUserByNodeIds(queryNodeIds);
        // 用户按照所属部门分组
        Map<Long, List<User>> nodeId2UserMap = userList.stream().collect(Collectors.groupingBy(User::getNodeId));
        // 所有父部门
        Set<Long> pids = organizationList.stream().map(o -> o.getPid()).collect(Collectors.toSet());
        // 全部父部门
        queryParams.setIds(pids);
        // 父部门不按名字过滤
        queryParams.setOrgName(null);
        // 不需要分页，全部查询出来
        queryParams.setPageDto(null);
        // 所有的父部门
        List<Organization> parentOrganizationList = organizationMapper.queryOrgByIds(queryParams);
        // Map<父部门id, 父部门名字>
        Map<Long, String> pid2NameMap = parentOrganizationList.stream().collect(Collectors.toMap(o -> o.getId(), o -> o.getName()));
        // 全部的创建者id
        Set<Long> operatorUserIds = organizationList.stream().map(o -> o.getCreatorId()).collect(Collectors.toSet());
        // 全部的更新者id
        operatorUserIds.addAll(organizationList.stream().map(o -> o.getUpdatorId()).collect(Collectors.toSet()));
        // 所有创建者和更新者的基本信息
        List<User> creatorUserList = userMapper.queryUserByIdsIncludeDeleted(operatorUserIds);
        // Starts as an empty map so the lookups in buildOrgRespDto still work when no creator or
        // updater is found.
        Map<Long, User> userId2UserMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(creatorUserList)) {
            // Deleted users are included so departments created by removed accounts still show
            // names. On a duplicate id the later entry wins.
            userId2UserMap = creatorUserList.stream().collect(Collectors.toMap(o -> o.getId(), o -> o, (k1, k2) -> k2));
        }

        // 封装对象
        for (Organization org : organizationList) {
            // Counts come from nodeId2UserMap, which holds only users in the query scope. Example:
            // a department with 2 direct users and a child department with 1 user gets userNum 2
            // and userNumIncludeChild 3.
            Map<String, Integer> nodeUserNumMap = getNodeUserNum(org.getId(), params.getBizId(), nodeId2UserMap);
            managerRespDtoList.add(buildOrgRespDto(org, pid2NameMap, nodeUserNumMap.get("userNum"), nodeUserNumMap.get("userNumIncludeChild"), userId2UserMap));
        }

        return pageData;
    }

    /**
     * 添加部门
     *
     * @param params
     * @return
     */
    @Override
    public int addNode(OrgAddReqDto params) {
        log.info("add new nodes with params={}", params);
        params.validate();
        // Names must be unique among siblings with the same pid. The name is checked before
        // permission on the parent, so a new department can only be placed under a department the
        // caller manages.
        int code = this.checkAddDepartmentNameRepeat(params.getPid(), params.getName());
        if (code > 0) {
            return code;
        }
        // 判断是否对父部门有权限操作
        code = this.checkDepartmentPermission(params.getPid(), params.getBizId(), params.getManageNodeIds());
        if (code > 0) {
            return code;
        }
        // 添加部门
        Organization organization = this.convertFromOrgAddReqDto(params);
        // After the insert the merchant's cache is cleared so the next tree and descendant lookups
        // include the new node.
        organizationMapper.insertSelective(organization);
        // 清除缓存
        nodeService.clearCache(params.getBizId());
        // 0 signals success; every failure path above returns a positive error code instead.
        return 0;
    }

    /**
     * 修改部门
     *
     * @param params
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int modNode(OrgModReqDto params) {
        log.info("mod node with params={}", params);
        params.validate();
        // Keeping the current name passes: exactly one match that is this node itself is allowed,
        // while two or more matches, or one match on another node, fail.
        int code = this.checkModDepartmentNameRepeat(params.getNodeId(), params.getPid(), params.getName());
        if (code > 0) {
            return code;
        }
        // 判断是否有权限操作这个部门
        code = this.checkDepartmentPermission(params.getNodeId(), params.getBizId(), params.getManageNodeIds());
        if (code > 0) {
            return code;
        }
        // 移到新的父部门时，判断是否对新的父部门有权限操作
        if (!params.getPid().equals(organizationMapper.selectByPrimaryKey(params.getNodeId()).getPid())) {
            // Permission on the parent is re-checked only when the requested pid differs from the
            // pid stored for the node.
            code = this.checkDepartmentPermission(params.getPid(), params.getBizId(), params.getManageNodeIds());
            if (code > 0) {
                return code;
            }
        }
        // 加锁
        String key = redisKeyPrefix + params.getBizId() + "editOrgName";
        // A per-call random value is passed to both lock and unlock for the merchant's key.
        String lockValue = UUID.randomUUID().toString();
        redisLock.lock(key, lockValue, 10, 60L, 10L);
        try {
            // The cache is cleared inside the lock so the descendant set used for the cycle check
            // comes from the current tree.
            nodeService.clearCache(params.getBizId());
            // 获取包括自身在内的所有子部门
            Set<Long> posterityIds = nodeService.getPosterityIds(params.getNodeId(), params.getBizId());
            posterityIds.add(params.getNodeId());
            // Moving a node under itself or any of its descendants would create a cycle. Example:
            // node 5 has child 8, and a request sets pid 8; 8 is in {5, 8}, so the move is
            // rejected. The return still passes through finally, so the lock is released.
            if (posterityIds.contains(params.getPid())) {
                return ErrorCode.SUP_DEPART_IS_SUB_DEPART.getCode();
            }
            // 更新名字和新的父部门
            OrgModParams orgModParams = this.convertFromOrgModReqDto(params);
            // Name and parent are written in one update together with the updater and the time.
            organizationMapper.updateOrgNameAndPid(orgModParams);
        } finally {
            // 释放锁
            redisLock.unlock(key, lockValue);
        }
        //清除缓存
        nodeService.clearCache(params.getBizId());
        // Runs after the lock is released, so readers that rebuild the cache from this point see
        // the committed name and pid.
        return 0;
    }

    /**
     * 删除部门
     * @param params
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int deleteNode(OrgDelReqDto params) {
        log.info("delete node with params:{}", params);
        params.validateParams();
        // 判断自己是否能够删除这个部门
        int code = this.checkDepartmentPermission(params.getNodeId(), params.getBizId(), params.getManageNodeIds());
        if (code > 0) {
            return code;
        }

        // Loaded only after the permission check passes. A missing row, or a row belonging to
        // another merchant, both report DEPART_NOT_EXIST.
        Organization organization = organizationMapper.selectByPrimaryKey(params.getNodeId());
        // 检查部门是否存在，商户隔离
        if (Objects.isNull(organization) || !organization.getBusinessCustomerId().equals(params.getBizId())) {
            return ErrorCode.DEPART_NOT_EXIST.getCode();
        }

        // 根节点不允许删除
        if (organization.getPid() == null || organization.getPid().equals(0L)) {
            // A null or 0 pid marks the root, which can never be deleted.
            return ErrorCode.ROOT_DEPART_NOT_DEL.getCode();
        }

        nodeService.clearCache(params.getBizId());
        // 获取不包括自身在内的所有子部门
        Set<Long> posterityIds = nodeService.getPosterityIds(params.getNodeId(), params.getBizId());
        // Removing the node itself leaves only descendants; any descendant blocks deletion with
        // DEPART_HAS_SUB_DEPART.
        posterityIds.remove(params.getNodeId());
        if (CollectionUtils.isNotEmpty(posterityIds)) {
            return ErrorCode.DEPART_HAS_SUB_DEPART.getCode();
        }

        // 获取所有部门下的用户,包括自身
        posterityIds.add(params.getNodeId());
        // At this point the set holds only this node, so the user check and the delete below both
        // touch just this one department.
        List<User> users = userMapper.queryUserByNodeIds(posterityIds);
        if (CollectionUtils.isNotEmpty(users)) {
            // Only empty departments can be deleted; any user still assigned blocks deletion with
            // DEPART_HAS_USER.
            return ErrorCode.DEPART_HAS_USER.getCode();
        }
        //删除用户与部门的关系
        userMapper.deleteUserRoleManageNodeByNodeId(params.getNodeId());
        //删除部门
        organizationMapper.deleteByIds(params.getBizId(), posterityIds);
        // 清除缓存
        nodeService.clearCache(params.getBizId());
        // The relation rows and the department row are removed inside the same transaction, and
        // any exception rolls both back.
        return 0;
    }

    /**
     * 查询部门的所有子节点id
     *
     * @param manageNodeIds 管理的部门节点id
     * @param bizId         商户id
     * @return
     */
    @Override
    public Set<Long> getPosterityIds(Set<Long> manageNodeIds, Long bizId) {
        log.info("getPosterityIds,manageNodeIds:{},bizId:{}", manageNodeIds, bizId);
        // An empty or null input returns an immutable empty set without calling NodeService.
        if (CollectionUtils.isEmpty(manageNodeIds)) {
            return Collections.emptySet();
        }
        return nodeService.getPosterityIds(manageNodeIds, bizId);
    }

    /**
     * 获取管理部门的节点，不含子节点
     *
     * @param bizId          商户ID
     * @param manageNodeIds  管理部门
     * @return
     */
    @Override
    public List<Node> getNodeWithoutChildren(Long bizId, Collection<Long> manageNodeIds) {
        log.info("getNodeWithoutChildren,bizId:{}, manageNodeIds:{}", bizId, manageNodeIds);
        // Preconditions throws IllegalArgumentException with the given message when the merchant
        // id is null or no department ids are given.
        Preconditions.checkArgument(Objects.nonNull(bizId), "商户id不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(manageNodeIds), "管理的部门id不能为空");

        //查询所有数据
        Map<Long, Node> nodeMap = nodeService.getNodeMap(bizId);
        // With no cached nodes for the merchant, an empty list comes back instead of one entry per
        // requested id.
        if (MapUtils.isEmpty(nodeMap)) {
            return Collections.emptyList();
        }

        // One entry per requested id, in the collection's iteration order.
        List<Node> nodes = Lists.newArrayListWithCapacity(manageNodeIds.size());
        for (Long nodeId : manageNodeIds) {
            nodes.add(Node.getNodeWithoutChildren(nodeId, nodeMap));
        }
        return nodes;
    }

    @Override
    public Node getNode(Long bizId, Long nodeId) {
        // Reads from the merchant's node map; an id not in the map yields null.
        Map<Long, Node> nodeMap = nodeService.getNodeMap(bizId);
        return nodeMap.get(nodeId);
    }

    /**
     * Copies the display fields and sets disabled to true unless the id is in the caller's
     * expanded managed set.
     */
    private OrgWithNum from(Organization org, Set<Long> manageNodeIds) {
        OrgWithNum orgWithNum = new OrgWithNum();
        orgWithNum.setId(org.getId());
        orgWithNum.setName(org.getName());
        orgWithNum.setPid(org.getPid());
        orgWithNum.setSymbol(org.getSymbol());
        //需要判断自己可以查询的部门范围
        if (CollectionUtils.isNotEmpty(manageNodeIds) && manageNodeIds.contains(org.getId())) {
            orgWithNum.setDisabled(false);
        } else {
            orgWithNum.setDisabled(true);
        }
        return orgWithNum;
    }

    /**
     * Returns the mapper's result unchanged; infoWithChild reads its id without a null check.
     */
    private Organization queryRootNode(Long bizId) {
        return organizationMapper.queryRootNode(bizId);
    }

    /**
     * 获取部门使用人数：包含间接部门 和 直属部门
     *
     * @param nodeId
     * @param bizId
     * @param nodeId2UserMap 所有用户，按照部门id分组
     * @return
     */
    private Map<String, Integer> getNodeUserNum(Long nodeId, Long bizId, Map<Long, List<User>> nodeId2UserMap) {
        // Direct users are counted from the node's own group. The total also sums the groups of
        // every descendant, so it is always at least the direct count.
        int userNum = 0;
        // 总用户数，直属 + 间接
        int userNumIncludeChild = 0;
        if (nodeId2UserMap != null) {
            // 直属用户数
            List<User> nodeUserList = nodeId2UserMap.get(nodeId);
            userNum = nodeUserList != null ? nodeUserList.size() : 0;
            // 需要查询用户的部门范围，当前节点的所有子节点。
            Set<Long> posterityIds = nodeService.getPosterityIds(nodeId, bizId);
            // The node is added to its descendant set so its own users count toward the total.
            posterityIds.add(nodeId);
            // 总用户数
            if (posterityIds != null) {
                for (Long id : posterityIds) {
                    List<User> childUserList = nodeId2UserMap.get(id);
                    // Descendants without a group in the map add nothing to the total.
                    if (CollectionUtils.isNotEmpty(childUserList)) {
                        userNumIncludeChild += childUserList.size();
                    }
                }
            }
        }
        Map<String, Integer> resultMap = new HashMap<>(2);
        resultMap.put("userNum", userNum);
        resultMap.put("userNumIncludeChild", userNumIncludeChild);
        return resultMap;
    }

    /**
     * Creator and updater names stay unset when those ids are not in the map. The parent name
     * stays null when the parent row was not loaded, for example for a root with pid 0.
     */
    private OrgManagerRespDto buildOrgRespDto(Organization org, Map<Long, String> pid2NameMap, int userNum, int userNumIncludeChild, Map<Long, User> userId2UserMap) {
        OrgManagerRespDto dto = new OrgManagerRespDto();
        dto.setNodeId(org.getId());
        dto.setNodeName(org.getName());
        dto.setPId(org.getPid());
        // 父部门名字
        dto.setPName(MapUtils.getString(pid2NameMap, org.getPid()));
        // 直接用户
        dto.setUserNum(userNum);
        dto.setUserNumIncludeChild(userNumIncludeChild);
        dto.setCreatorId(org.getCreatorId());
        dto.setCreateTime(org.getCreateTime());
        dto.setUpdatorId(org.getUpdatorId());
        dto.setUpdateTime(org.getUpdateTime());
        dto.setSymbol(org.getSymbol());
        User creator = MapUtils.getObject(userId2UserMap, org.getCreatorId());
        if (creator != null) {
            dto.setCreatorName(creator.getName());
            dto.setCreatorNickName(creator.getNickName());
        }
        User updator = MapUtils.getObject(userId2UserMap, org.getUpdatorId());
        if (updator != null) {
            dto.setUpdatorName(updator.getName());
            dto.setUpdatorNickName(updator.getNickName());
        }
        return dto;
    }

    /**
     * 新增部门时,判断部门名称是否重复
     *
     * @param pid
     * @param orgName
     * @return
     */
    private int checkAddDepartmentNameRepeat(Long pid, String orgName) {
        // Compared only among siblings under the same pid, so the same name can exist under
        // different parents.
        List<Organization> organizationList = organizationMapper.selectByPidAndOrgName(pid, orgName);
        if (CollectionUtils.isNotEmpty(organizationList)) {
            return ErrorCode.DEPART_NAME_REPEAT.getCode();
        }
        return 0;
    }

    /**
     * 判断当前部门是否有权限访问
     *
     * @param nodeId         操作的部门id
     * @param bizId
     * @param managerNodeIds 当前操作人管理的部门
     * @return
     */
    private int checkDepartmentPermission(Long nodeId, Long bizId, Set<Long> managerNodeIds) {
        // The cache is cleared first so the descendant expansion reflects writes just made.
        // Example: managing {5}, where 5 has descendants 8 and 9, allows {5, 8, 9}; node 12 gets
        // USER_ONLY_USE_SELF_MANAGER_DEPART.
        nodeService.clearCache(bizId);
        Set<Long> manageNodeIdSet = nodeService.getPosterityIds(managerNodeIds, bizId);
        // The managed ids themselves are added, so a department the caller manages directly passes
        // even though it is not its own descendant.
        manageNodeIdSet.addAll(managerNodeIds);
        if (!manageNodeIdSet.contains(nodeId)) {
            return ErrorCode.USER_ONLY_USE_SELF_MANAGER_DEPART.getCode();
        }
        return 0;
    }

    /**
     * The requesting user becomes both creator and updater. The two timestamps are separate Date
     * objects taken one after the other.
     */
    private Organization convertFromOrgAddReqDto(OrgAddReqDto reqDto) {
        Organization organization = new Organization();
        organization.setName(reqDto.getName());
        organization.setLevel(reqDto.getLevel());
        organization.setPid(reqDto.getPid());
        organization.setCreateTime(new Date());
        organization.setUpdateTime(new Date());
        organization.setSymbol(reqDto.getSymbol());
        organization.setCreatorId(reqDto.getUserId());
        organization.setUpdatorId(reqDto.getUserId());
        organization.setBusinessCustomerId(reqDto.getBizId());
        return organization;
    }

    /**
     * 修改部门时，判断部门名称是否重复
     *
     * @param nodeId  当前修改节点id
     * @param pid     父节点id
     * @param orgName 节点名称
     * @return
     */
    private int checkModDepartmentNameRepeat(Long nodeId, Long pid, String orgName) {
        // The lookup uses the requested pid, so a move checks for name clashes among the new
        // siblings.
        List<Organization> organizations = organizationMapper.selectByPidAndOrgName(pid, orgName);
        if (CollectionUtils.isNotEmpty(organizations)) {
            if (organizations.size() > 1) {
                return ErrorCode.DEPART_NAME_REPEAT.getCode();
            }
            Organization organization = organizations.get(0);
            if (!organization.getId().equals(nodeId)) {
                return ErrorCode.DEPART_NAME_REPEAT.getCode();
            }
        }
        return 0;
    }

    /**
     * Only name, pid, updater and update time are carried into the update, scoped by merchant and
     * node id.
     */
    private OrgModParams convertFromOrgModReqDto(OrgModReqDto orgModReqDto) {
        OrgModParams orgModParams = new OrgModParams();
        orgModParams.setBizId(orgModReqDto.getBizId());
        orgModParams.setId(orgModReqDto.getNodeId());
        orgModParams.setName(orgModReqDto.getName());
        orgModParams.setPid(orgModReqDto.getPid());
        orgModParams.setUpdatorId(orgModReqDto.getUserId());
        orgModParams.setUpdateTime(new Date());
        return orgModParams;
    }

}
