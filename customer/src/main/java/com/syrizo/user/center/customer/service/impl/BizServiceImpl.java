/*
 * Manages merchants (business customers): paged listing, detail view, enabling or disabling a
 * product line, creation and modification. Creation holds redisLock for its whole transaction. It
 * inserts the customer, a root organization node, an admin account and a system account, then each
 * product line. Each product line writes a product row with a generated default domain and calls
 * the WeChat or WeWork service to initialise it. Modification reuses the same helpers after
 * validating product ids, types and domains, creating any missing accounts first. The list and
 * detail reads map entity rows into response DTOs and turn comma-joined id strings back into Long
 * lists.
 */
package com.syrizo.user.center.customer.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.skynet.manager.common.dto.CurrentUserInfo;
import com.syrizo.skynet.manager.wechat.dto.BizAddReq;
import com.syrizo.skynet.manager.wechat.service.BusinessCustomerApiService;
import com.syrizo.user.center.api.enums.ProductTypeEnum;
import com.syrizo.user.center.customer.dto.req.BizDetailReqDto;
import com.syrizo.user.center.customer.dto.req.BizListReqDto;
import com.syrizo.user.center.customer.dto.req.BizModReqDto;
import com.syrizo.user.center.customer.dto.req.BizProductReqDto;
import com.syrizo.user.center.customer.dto.req.BizReqDto;
import com.syrizo.user.center.customer.dto.req.EnableOrDisableReqDto;
import com.syrizo.user.center.customer.dto.resp.BizAddRespDto;
import com.syrizo.user.center.customer.dto.resp.BizProductRespDto;
import com.syrizo.user.center.customer.dto.resp.BizRespDto;
import com.syrizo.user.center.customer.enums.BusinessCustomerStatusEnum;
import com.syrizo.user.center.customer.service.BizService;
import com.syrizo.user.center.dal.dto.BizQueryParams;
import com.syrizo.user.center.dal.entity.BizProduct;
import com.syrizo.user.center.dal.entity.BizProductCorp;
import com.syrizo.user.center.dal.entity.BusinessCustomer;
import com.syrizo.user.center.dal.entity.Organization;
import com.syrizo.user.center.dal.entity.User;
import com.syrizo.user.center.dal.mapper.BizProductCorpMapper;
import com.syrizo.user.center.dal.mapper.BizProductMapper;
import com.syrizo.user.center.dal.mapper.BusinessCustomerMapper;
import com.syrizo.user.center.dal.mapper.OrganizationMapper;
import com.syrizo.user.center.dal.mapper.UserMapper;
import com.syrizo.user.center.permission.utils.LoginUtils;
import com.syrizo.user.center.permission.utils.PasswordSaltUtil;
import com.syrizo.user.center.permission.utils.RedisDistributedLock;
import com.syrizo.wework.system.dto.InitSystemInfoReqDto;
import com.syrizo.wework.system.dto.UpdateBizMenuCodeDto;
import com.syrizo.wework.system.service.BizMenuService;
import com.syrizo.wework.system.service.WeworkSysService;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * @description : 商户服务接口实现
 */
@Service
public class BizServiceImpl implements BizService {

    private static final Logger log = LoggerFactory.getLogger(BizServiceImpl.class);

    /**
     * Alphabet of 62 characters shared by default domains and generated passwords; randomString
     * picks each character from it uniformly.
     */
    private static final String DEFAULT_DOMAIN_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Twelve characters from the 62-symbol alphabet give 62^12 possible default domains, and
     * generateDefaultDomain still retries on a collision.
     */
    private static final int DEFAULT_DOMAIN_LENGTH = 12;
    private static final int DEFAULT_PASSWORD_LENGTH = 12;
    /**
     * One shared SecureRandom serves every domain and password draw, while login-name and
     * merchant-code digits come from java.util.Random in getRandomNumber.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @Autowired BusinessCustomerMapper businessCustomerMapper;
    @Autowired BizProductMapper bizProductMapper;
    @Autowired BizProductCorpMapper bizProductCorpMapper;
    @Autowired OrganizationMapper organizationMapper;
    @Autowired UserMapper userMapper;

    @Autowired
    BizMenuService bizMenuService;

    @Autowired
    RedisDistributedLock redisLock;

    /**
     * Prepended to the lock key used by add.
     */
    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;

    @Autowired
    BusinessCustomerApiService businessCustomerApiService;

    @Autowired
    WeworkSysService weworkSysService;

    /**
     * 商户列表查询
     * @param reqDto
     * @return
     */
    @Override
    public List<BizRespDto> list(BizListReqDto reqDto) {
        // Fetches one page of customers, then the total count, then all their product lines in one
        // query, and groups the products by customer id for buildBizList.
        log.info("list,reqDto:{}", reqDto);
        reqDto.validate();
        BizQueryParams bizQueryParams = reqDto.convert2BizQueryParams();
        List<BusinessCustomer> businessCustomers = businessCustomerMapper.selectByQueryParams(bizQueryParams);
        // An empty page returns early, so the page count on reqDto is not set in that case.
        if (CollectionUtils.isEmpty(businessCustomers)) {
            return Collections.emptyList();
        }
        Integer count = businessCustomerMapper.selectCountByQueryParams(bizQueryParams);
        reqDto.getPageDto().setCount(count);
        Set<Long> bizIds = businessCustomers.stream().map(BusinessCustomer::getId).collect(Collectors.toSet());
        List<BizProduct> bizProducts = bizProductMapper.selectByBizIds(bizIds);
        // Expired products get type 2 only on the in-memory entity for this response and nothing
        // is written back; a product that expired yesterday shows type 2 whatever its stored type
        // is.
        bizProducts.stream().forEach((bizProduct) -> {
            if (bizProduct.getExpireDate().before(new Date())) {
                bizProduct.setType(2);   // 即为过期
            }
        });
        // Starts as an empty map so buildBizList can call containsKey even when no products were
        // found; the grouped map replaces it otherwise.
        Map<Long, List<BizProduct>> bizId2ProductsMap = Maps.newHashMapWithExpectedSize(businessCustomers.size());
        if (CollectionUtils.isNotEmpty(bizProducts)) {
            bizId2ProductsMap = bizProducts.stream().collect(Collectors.groupingBy(BizProduct::getBizId));
        }
        return buildBizList(businessCustomers, bizId2ProductsMap);
    }

    /**
     *  启用禁用
     * @param reqDto
     */
    @Override
    public void enableOrDisable(EnableOrDisableReqDto reqDto) {
        // Only products whose current status is ENABLED or DISABLED get the requested status
        // written. The new value comes from the request, so enabling an already enabled line
        // simply rewrites the same status.
        log.info("enableOrDisable,reqDto:{}",reqDto);
        reqDto.validateParams();
        BizProduct bizProduct = bizProductMapper.selectByPrimaryKey(reqDto.getBizProductId());
        Preconditions.checkArgument(Objects.nonNull(bizProduct),"产品线不存在");
        // 状态为1和2的产品线可启用禁用,3为过期不可启用禁用,其他不处理
        switch (BusinessCustomerStatusEnum.get(bizProduct.getStatus())) {
            case ENABLED :
            case DISABLED :
                bizProductMapper.updateStatus(reqDto.getStatus(),reqDto.getBizProductId());
                break;
            // An expired product is rejected with a business error, while any other status falls
            // to default and changes nothing, without an error.
            case EXPIRED :
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "状态为过期时不能启用禁用");
            default:
                break;
        }
    }

    @Override
    public BizRespDto bizDetail(BizDetailReqDto reqDto) {
        // Requires a logged-in user and an id; a missing user, id or customer fails a Guava
        // Preconditions check with IllegalArgumentException.
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        log.info("get biz detail,reqDto:{}, currentUserInfo:{}", reqDto, currentUserInfo);
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "当前操作用户信息为空");
        Preconditions.checkArgument(Objects.nonNull(reqDto.getId()),"商户id不能为空");
        BusinessCustomer businessCustomer = businessCustomerMapper.queryByBusinessCustomerId(reqDto.getId());
        Preconditions.checkArgument(Objects.nonNull(businessCustomer), "商户id不合法");
        // All product lines of the customer go to buildBizDetailInfo, which also adds WeWork menu
        // codes.
        List<BizProduct> bizProducts = bizProductMapper.getByBizId(reqDto.getId());
        return buildBizDetailInfo(businessCustomer, bizProducts);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BizAddRespDto add(BizReqDto reqDto) {
        // Runs as one transaction. It checks domains, generates the merchant code, then inserts
        // the customer, root node, admin account, system account and product lines, holding
        // redisLock until the transaction completes.
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        log.info("add biz,reqDto:{}, currentUserInfo:{}", reqDto, currentUserInfo);
        reqDto.validate();
        BizAddRespDto respDto = new BizAddRespDto();
        Long bizId = null;
        // Every add uses the same key, so concurrent adds are serialized and two callers cannot
        // read the same maximum code and build the same sequence prefix.
        String key = redisKeyPrefix + "businessCustomerCode";
        String lockValue = UUID.randomUUID().toString();
        // The lock is taken before the try, so if acquiring it throws, the finally block does not
        // run and no release is registered.
        redisLock.lock(key, lockValue, 10, 60L, 10L);
        try {
            // 1. 检查自定义域名是否已存在
            List<String> domains = reqDto.getBizProducts().stream()
                    .map(BizProductReqDto::getDomain).collect(Collectors.toList());
            // Blank domains are dropped first. The rest must contain no duplicates, and the mapper
            // check must return true for the request to pass; for example ["a", "", "a"] becomes
            // ["a", "a"] and fails the duplicate check.
            if (CollectionUtils.isNotEmpty(domains)) {
                domains.removeIf(StringUtils::isBlank);
                if (CollectionUtils.isNotEmpty(domains)) {
                    Preconditions.checkArgument(domains.size() == Sets.newHashSet(domains).size(), "提交的域名存在重复");
                    Boolean isDomainExist = bizProductMapper.checkDomainIsExist(domains);
                    Preconditions.checkArgument(isDomainExist, "自定义域名已存在请更换后重新提交");
                }
            }

            // 2. 生成商户code
            String maxBusinessCustomerCode = businessCustomerMapper.queryMaxBusinessCustomerCode();
            StringBuilder newBusinessCustomerCode = new StringBuilder();
            // Only a six-character maximum code is parsed: its first four digits plus one form the
            // new prefix, and two random digits follow. For example, max "300157" gives 3001 + 1 =
            // 3002 and a code such as "300284"; with no code yet, or one of another length, the
            // prefix is "3000".
            if (StringUtils.isNotBlank(maxBusinessCustomerCode) && maxBusinessCustomerCode.length() == 6) {
                String substring = maxBusinessCustomerCode.substring(0, 4);
                int sequence = Integer.parseInt(substring) + 1;
                newBusinessCustomerCode.append(sequence);
            }else {
                newBusinessCustomerCode.append("3000");
            }
            newBusinessCustomerCode.append(getRandomNumber(2));

            // 3. 新增租户
            BusinessCustomer businessCustomer = new BusinessCustomer();
            businessCustomer.setCode(newBusinessCustomerCode.toString());
            businessCustomer.setName(reqDto.getName());
            businessCustomer.setCreatedBy(currentUserInfo.getId());
            businessCustomer.setLastUpdatedBy(currentUserInfo.getId());
            // The generated id is read back from the entity after insertSelective, and every later
            // step depends on it.
            businessCustomerMapper.insertSelective(businessCustomer);
            // The root node, admin account and system account all hang off this id, and saveAll
            // needs all three of their ids, so these steps must run in this order.
            bizId = businessCustomer.getId();

            // 4. 新增根节点
            Long orgId = createRootOrgNode(reqDto.getName(), bizId);

            // 5. 创建管理员账号
            Long adminUserId = createAdminAccount(businessCustomer.getCode(), bizId, orgId, respDto);

            // 6. 创建系统账号
            Long systemUserId = createSystemAccount(businessCustomer.getCode(), bizId, orgId);

            // 7. 保存商户产品线
            saveAll(reqDto.getBizProducts(), bizId, reqDto.getName(), orgId, adminUserId, systemUserId);
        } catch (Exception e) {
            // Any failure, including a failed Preconditions check, is logged and replaced by one
            // generic business error. Because rollbackFor covers every Exception, the inserts made
            // so far are rolled back.
            log.error("新建商户失败:", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "添加商户失败");
        } finally {
            // 事务提交后再释放锁
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCompletion(int status) {
                    // The release runs in afterCompletion, after commit or rollback, so the next
                    // add cannot read the maximum code before this insert is visible. Registering
                    // needs active transaction synchronization, which the @Transactional method
                    // provides.
                    redisLock.unlock(key, lockValue);
                }
            });
        }
        // Carries the admin login name and plain password filled in by createAdminAccount; the
        // admin's plain password leaves this service only through this object.
        return respDto;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void mod(BizModReqDto reqDto) {
        // Validates the customer, the product ids, the new product types and the domains before
        // any write. It then renames, updates existing lines and adds new ones, all in one
        // transaction.
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        log.info("mod biz,reqDto:{}, currentUserInfo:{}", reqDto, currentUserInfo);
        reqDto.validate();
        // 判断商户是否存在
        BusinessCustomer businessCustomer = businessCustomerMapper.selectByPrimaryKey(reqDto.getId());
        // A customer whose isDel is not 0 is treated as missing.
        Preconditions.checkArgument(Objects.nonNull(businessCustomer) && businessCustomer.getIsDel()==0,
                "商户不存在或已经删除");
        List<BizProductReqDto> bizProducts = reqDto.getBizProducts();
        checkProduct(bizProducts, reqDto.getId());
        checkDomain(bizProducts);
        // 判断是否存在根节点
        Long orgId = null;
        // The root node is looked up by the stored name, before any rename, and is created under
        // the new name if absent; in that case the rename below only updates the customer row.
        Organization organization = organizationMapper.selectRoot(reqDto.getId(), businessCustomer.getName());
        if (Objects.isNull(organization)) {
            orgId = createRootOrgNode(reqDto.getName(), reqDto.getId());
        } else {
            orgId = organization.getId();
        }
        // 更新组织机构表和商户表
        if (!reqDto.getName().equals(businessCustomer.getName())) {
            BusinessCustomer customer = new BusinessCustomer();
            customer.setId(reqDto.getId());
            customer.setName(reqDto.getName());
            customer.setLastUpdatedBy(currentUserInfo.getId());
            customer.setLastUpdateDate(new Date());
            businessCustomerMapper.updateByPrimaryKeySelective(customer);

            if (Objects.nonNull(organization)) {
                // 更新组织机构表
                Organization org = new Organization();
                org.setId(orgId);
                org.setName(reqDto.getName());
                org.setUpdatorId(currentUserInfo.getId());
                org.setUpdateTime(new Date());
                organizationMapper.updateByPrimaryKeySelective(org);
            }
        }

        // 更新产品线
        Map<Long, BizProductReqDto> reqDtoMap = bizProducts.stream().filter(b -> Objects.nonNull(b.getBizProductId())).collect(Collectors.toMap(BizProductReqDto::getBizProductId, Function.identity()));
        if(MapUtils.isNotEmpty(reqDtoMap)){
            update(reqDtoMap, reqDto.getId(), currentUserInfo.getId());
        }
        // 保存新增产品线
        List<BizProductReqDto> addProducts = bizProducts.stream().filter(b -> Objects.isNull(b.getBizProductId())).collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(addProducts)){
            // 没有管理员则创建
            Long adminId = userMapper.selectAdminUserId(reqDto.getId());
            if (Objects.isNull(adminId)) {
                // The admin password generated here goes into a throwaway BizAddRespDto, so mod
                // does not return it.
                adminId = createAdminAccount(businessCustomer.getCode(), businessCustomer.getId(), orgId, new BizAddRespDto());
            }

            // 没有系统账号则创建
            Long systemId = userMapper.selectSystemUserId(reqDto.getId());
            if (Objects.isNull(systemId)) {
                systemId = createSystemAccount(businessCustomer.getCode(), businessCustomer.getId(), orgId);
            }
            // 保存新增产品线
            saveAll(addProducts, reqDto.getId(), StringUtils.isNotBlank(reqDto.getName())?reqDto.getName():businessCustomer.getName(), orgId, adminId, systemId);
        }
    }

    /**
     * Every given product id must exist: the mapper count must equal the number of distinct ids,
     * so ids {5, 9} with only 5 stored give count 1 and fail. The types of new lines go to
     * checkProductTypeIsExist, which must return true.
     */
    private void checkProduct(List<BizProductReqDto> bizProducts, Long bizId) {
        Set<Long> productIds = bizProducts.stream()
                .filter(b -> Objects.nonNull(b.getBizProductId()))
                .map(BizProductReqDto::getBizProductId)
                .collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(productIds)) {
            int count = bizProductMapper.checkProductIsExist(productIds);
            Preconditions.checkArgument(count == productIds.size(), "产品线不存在");
        }

        Set<Integer> types = bizProducts.stream()
                .filter(b -> Objects.isNull(b.getBizProductId()))
                .map(BizProductReqDto::getProductType)
                .collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(types)) {
            boolean productTypeIsExist = bizProductMapper.checkProductTypeIsExist(types, bizId);
            Preconditions.checkArgument(productTypeIsExist, "产品类型已存在");
        }
    }
    /**
     * New lines contribute their non-blank domains directly. For existing lines, a stored domain
     * that is set and differs refuses the edit, because a custom domain may be set only once. A
     * stored domain that is blank or absent puts the request domain into the uniqueness checks.
     * For example, product 7 stored "abc" with request "abd" throws, while product 8 stored blank
     * with "shop" adds "shop".
     */
    private void checkDomain(List<BizProductReqDto> bizProducts) {
        List<String> domains = bizProducts.stream()
                .filter(b -> Objects.isNull(b.getBizProductId()) && StringUtils.isNotBlank(b.getDomain()))
                .map(BizProductReqDto::getDomain)
                .collect(Collectors.toList());
        // Blank domains are filtered out first, since Collectors.toMap rejects null values;
        // duplicate product ids make it throw IllegalStateException.
        Map<Long, String> productDomainMap = bizProducts.stream()
                .filter(b -> Objects.nonNull(b.getBizProductId()) && StringUtils.isNotBlank(b.getDomain()))
                .collect(Collectors.toMap(BizProductReqDto::getBizProductId, BizProductReqDto::getDomain));
        if(MapUtils.isNotEmpty(productDomainMap)){
            Set<Long> ids = productDomainMap.keySet();
            Map<Long, String> map = bizProductMapper.getDomainByProductIds(ids);
            for(Long id : ids){
                // A domain equal to the stored one passes and is not rechecked, so resubmitting
                // the same domain does not collide with itself.
                if(StringUtils.isNotBlank(map.get(id)) && !productDomainMap.get(id).equals(map.get(id))){
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "自定义域名只能编辑一次");
                }
                // 首次设置的自定义域名同样不能重复
                if (StringUtils.isBlank(map.get(id))) {
                    domains.add(productDomainMap.get(id));
                }
            }
        }

        // Same rule as in add: no duplicates within the request, and the mapper check must return
        // true.
        if (CollectionUtils.isNotEmpty(domains)) {
            Set<String> domainSet = Sets.newHashSet(domains);
            Preconditions.checkArgument(domains.size() == domainSet.size(), "提交的域名存在重复");
            Boolean isDomainExist = bizProductMapper.checkDomainIsExist(domainSet);
            Preconditions.checkArgument(isDomainExist, "自定义域名已存在请更换后重新提交");
        }
    }

    /**
     * Overwrites each existing product line from the request. Status is set to 1, the delete flag
     * to 0 and the encrypted device number to an empty string, whatever they were before. Empty
     * menu or role lists store an empty string, clearing earlier values.
     */
    public void update(Map<Long,BizProductReqDto> reqDtoMap, Long bizId, Long userId){
        reqDtoMap.forEach((k,v) -> {
            BizProduct bizProduct = new BizProduct();
            bizProduct.setId(k);
            bizProduct.setUpdateBy(userId);
            bizProduct.setUpdateTime(new Date());
            bizProduct.setSale(v.getSale());
            bizProduct.setAssistantNum(v.getAssistantNum());
            bizProduct.setDeviceNum(v.getDeviceNum());
            bizProduct.setDeviceNumEncrypt("");
            bizProduct.setExpireDate(v.getExpiryDate());
            bizProduct.setStatus(NumberUtils.INTEGER_ONE);
            bizProduct.setIsDeleted(NumberUtils.INTEGER_ZERO);
            bizProduct.setType(v.getType());
            if (CollectionUtils.isNotEmpty(v.getSettingMenus())) {
                // A list such as [3, 5] is stored as "3,5", the form trans parses back.
                bizProduct.setPermitMenu(StringUtils.join(v.getSettingMenus(), ","));
            }else {
                bizProduct.setPermitMenu("");
            }
            if (CollectionUtils.isNotEmpty(v.getPermissionRoles())) {
                bizProduct.setPermitRole(StringUtils.join(v.getPermissionRoles(), ","));
            }else {
                bizProduct.setPermitRole("");
            }
            bizProduct.setUserDomain(v.getDomain());
            bizProductMapper.updateByPrimaryKeySelective(bizProduct);


            // WeWork lines also sync their corp link: an existing link is updated only when the
            // corp id string changed, and a missing one is inserted.
            if (ProductTypeEnum.WEWORK.getValue() == v.getProductType()) {
                   BizProductCorp productCorp = bizProductCorpMapper.selectByProductId(k);
                   if (Objects.nonNull(productCorp)) {
                       if (! productCorp.getCorpIdStr().equals(v.getCorpIdStr())) {  // 修改企微id
                           BizProductCorp corp = new BizProductCorp();
                           corp.setId(productCorp.getId());
                           corp.setCorpIdStr(v.getCorpIdStr());
                           corp.setUpdateBy(userId);
                           corp.setUpdateTime(new Date());
                           bizProductCorpMapper.updateByPrimaryKeySelective(corp);
                       }
                   }else {
                       // 保存产品企微关系
                       saveBizProductCorp(k, v.getCorpIdStr());
                   }
                   // 更新企微产品部分
                   if (CollectionUtils.isNotEmpty(v.getMenuCodes())) {
                       // Menu codes are pushed by customer id, not product id, and only when the
                       // request supplies some; an empty list leaves the WeWork menus as they
                       // were.
                       UpdateBizMenuCodeDto reqDto = new UpdateBizMenuCodeDto();
                       reqDto.setBizId(bizId);
                       reqDto.setMenuCodes(v.getMenuCodes());
                       weworkSysService.updateMenuCodes(reqDto);
                   }
            }
        });
    }

    /**
     * Creates each new line by type. WECHAT lines go through addSaveWechatBiz with a BizAddReq and
     * WEWORK lines through addSaveWeworkBiz with an InitSystemInfoReqDto, both carrying the
     * customer, root node, admin and system ids. Any other constant matches no case and is
     * skipped.
     */
    private void saveAll(List<BizProductReqDto> bizProducts, Long bizId, String bizName, Long orgId, Long adminUserId, Long systemUserId) {
        for (BizProductReqDto bizProductReqDto : bizProducts) {
            ProductTypeEnum productTypeEnum = ProductTypeEnum.get(bizProductReqDto.getProductType());
            switch (productTypeEnum) {
                case WECHAT:
                    BizAddReq bizAddReq = new BizAddReq();
                    bizAddReq.setAdminUserId(adminUserId);
                    bizAddReq.setBizId(bizId);
                    bizAddReq.setBizName(bizName);
                    bizAddReq.setOrgId(orgId);
                    bizAddReq.setSysUserId(systemUserId);
                    addSaveWechatBiz(bizId, bizProductReqDto, bizAddReq);
                    break;
                case WEWORK:
                    InitSystemInfoReqDto initSystemInfoReqDto = new InitSystemInfoReqDto();
                    initSystemInfoReqDto.setAdminUserId(adminUserId);
                    initSystemInfoReqDto.setBizId(bizId);
                    initSystemInfoReqDto.setMenuCodes(bizProductReqDto.getMenuCodes());
                    initSystemInfoReqDto.setOrgId(orgId);
                    initSystemInfoReqDto.setSysUserId(systemUserId);
                    addSaveWeworkBiz(bizId, bizProductReqDto, initSystemInfoReqDto);
                    break;
            }
        }
    }

    /**
     * 构造商户列表响应参数
     * @param businessCustomers
     * @param bizId2ProductsMap
     */
    private List<BizRespDto> buildBizList(List<BusinessCustomer> businessCustomers, Map<Long, List<BizProduct>> bizId2ProductsMap) {
        // Builds one response per customer in page order; a customer without products keeps
        // bizProducts unset rather than getting an empty list.
        List<BizRespDto> bizListRespDtos = Lists.newArrayListWithCapacity(businessCustomers.size());
        for (BusinessCustomer businessCustomer : businessCustomers) {
            BizRespDto bizListRespDto = new BizRespDto();
            bizListRespDtos.add(bizListRespDto);
            bizListRespDto.setId(businessCustomer.getId());
            bizListRespDto.setCode(businessCustomer.getCode());
            bizListRespDto.setName(businessCustomer.getName());
            if (bizId2ProductsMap.containsKey(businessCustomer.getId())) {
                List<BizProductRespDto> bizProductRespDtos = Lists.newArrayListWithCapacity(bizId2ProductsMap.get(businessCustomer.getId()).size());
                for (BizProduct bizProduct : bizId2ProductsMap.get(businessCustomer.getId())) {
                    BizProductRespDto bizProductRespDto = new BizProductRespDto();
                    bizProductRespDtos.add(bizProductRespDto);
                    bizProductRespDto.setBizProductId(bizProduct.getId());
                    bizProductRespDto.setAssistantNum(bizProduct.getAssistantNum());
                    bizProductRespDto.setCreatedBy(bizProduct.getCreateBy());
                    bizProductRespDto.setCreateTime(bizProduct.getCreateTime());
                    bizProductRespDto.setDefaultDomain(bizProduct.getDefaultDomain());
                    bizProductRespDto.setDeviceNum(bizProduct.getDeviceNum());
                    bizProductRespDto.setExpiryDate(bizProduct.getExpireDate());
                    bizProductRespDto.setIsDel(bizProduct.getIsDeleted());
                    bizProductRespDto.setLastUpdateBy(bizProduct.getUpdateBy());
                    bizProductRespDto.setLastUpdateDate(bizProduct.getUpdateTime());
                    // Stored comma-joined menu and role ids become Long lists again, and blank
                    // values leave those fields unset.
                    if (StringUtils.isNotBlank(bizProduct.getPermitMenu())) {
                        bizProductRespDto.setSettingMenus(trans(bizProduct.getPermitMenu()));
                    }
                    if (StringUtils.isNotBlank(bizProduct.getPermitRole())) {
                        bizProductRespDto.setPermissionRoles(trans(bizProduct.getPermitRole()));
                    }
                    bizProductRespDto.setStatus(bizProduct.getStatus());
                    bizProductRespDto.setType(bizProduct.getType());
                    bizProductRespDto.setUserDomain(bizProduct.getUserDomain());
                    bizProductRespDto.setProductType(bizProduct.getProductType());
                    // The type name is filled only when ProductTypeEnum.get finds a constant for
                    // the stored type.
                    if (Objects.nonNull(ProductTypeEnum.get(bizProduct.getProductType()))) {
                        bizProductRespDto.setProductTypeStr(ProductTypeEnum.get(bizProduct.getProductType()).getName());
                    }
                    bizProductRespDto.setCorpIdStr(bizProduct.getCorpIdStr());
                    bizProductRespDto.setCorpName(bizProduct.getCorpName());
                    bizProductRespDto.setSale(bizProduct.getSale());
                }
                bizListRespDto.setBizProducts(bizProductRespDtos);
            }
        }
        return bizListRespDtos;
    }

    /**
     * 构建商户详情
     * @param businessCustomer
     * @param bizProducts
     * @return
     */
    private BizRespDto buildBizDetailInfo(BusinessCustomer businessCustomer, List<BizProduct> bizProducts) {
        // Same mapping as buildBizList but for one customer. Each WeWork line additionally gets
        // menu codes from bizMenuService, fetched by customer id once per WeWork line.
        BizRespDto bizRespDto = new BizRespDto();
        bizRespDto.setId(businessCustomer.getId());
        bizRespDto.setCode(businessCustomer.getCode());
        bizRespDto.setName(businessCustomer.getName());
        if (CollectionUtils.isNotEmpty(bizProducts)) {
            List<BizProductRespDto> bizProductRespDtos = Lists.newArrayListWithCapacity(bizProducts.size());
            // The list is attached before it is filled; with no products, bizProducts stays unset.
            bizRespDto.setBizProducts(bizProductRespDtos);
            for (BizProduct bizProduct : bizProducts) {
                BizProductRespDto bizProductRespDto = new BizProductRespDto();
                bizProductRespDtos.add(bizProductRespDto);
                bizProductRespDto.setSale(bizProduct.getSale());
                bizProductRespDto.setCorpName(bizProduct.getCorpName());
                bizProductRespDto.setCorpIdStr(bizProduct.getCorpIdStr());
                bizProductRespDto.setProductType(bizProduct.getProductType());
                bizProductRespDto.setProductTypeStr(ProductTypeEnum.get(bizProduct.getProductType()).getName());
                bizProductRespDto.setUserDomain(bizProduct.getUserDomain());
                bizProductRespDto.setType(bizProduct.getType());
                bizProductRespDto.setStatus(bizProduct.getStatus());
                if (StringUtils.isNotBlank(bizProduct.getPermitMenu())) {
                    bizProductRespDto.setSettingMenus(trans(bizProduct.getPermitMenu()));
                }
                if (StringUtils.isNotBlank(bizProduct.getPermitRole())) {
                    bizProductRespDto.setPermissionRoles(trans(bizProduct.getPermitRole()));
                }
                bizProductRespDto.setExpiryDate(bizProduct.getExpireDate());
                bizProductRespDto.setDeviceNum(bizProduct.getDeviceNum());
                bizProductRespDto.setDefaultDomain(bizProduct.getDefaultDomain());
                bizProductRespDto.setAssistantNum(bizProduct.getAssistantNum());
                bizProductRespDto.setBizProductId(bizProduct.getId());
                if ( ProductTypeEnum.WEWORK.getValue() == bizProduct.getProductType()) {
                    bizProductRespDto.setMenuCodes(bizMenuService.getBizMenuCodes(bizProduct.getBizId()));
                }
            }
        }
        return bizRespDto;
    }

    /**
     * Returns num decimal digits, each 0 to 9, keeping leading zeros, so num 2 may give "07". Zero
     * or a negative num gives an empty string. A fresh java.util.Random is made on each call.
     */
    private String getRandomNumber(int num) {
        if (num < 1) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < num; i++) {
            sb.append(random.nextInt(10));
        }

        return sb.toString();
    }

    /**
     * 生成默认域名
     * @return
     */
    private String generateDefaultDomain() {
        // Draws 12-character candidates and queries existsDomain until one has a count of 0; the
        // loop has no retry limit.
        String domain = "";
        for (boolean exists = true; exists; ) {
            domain = randomString(DEFAULT_DOMAIN_CHARS, DEFAULT_DOMAIN_LENGTH);
            int count = bizProductMapper.existsDomain(domain);
            exists = count > 0;
        }
        return domain;
    }

    /**
     * A null or empty alphabet, or a length of 0 or less, yields an empty string; otherwise each
     * character is an independent SecureRandom pick.
     */
    private static String randomString(String chars, int length) {
        if (chars == null || chars.length() <= 0 || length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int size = chars.length();
        for (int i = 0; i < length; i++) {
            int idx = SECURE_RANDOM.nextInt(size);
            sb.append(chars.charAt(idx));
        }

        return sb.toString();
    }

    /**
     * 创建根节点
     * @param name
     * @param bizId
     * @return
     */
    private Long createRootOrgNode(String name, Long bizId) {
        // Inserts a top-level node with fixed values (level 0, pid 0, symbol "1", creator and
        // updater -1) tied to the customer, and returns the id read back after the insert.
        Organization organization = new Organization();
        organization.setName(name);
        organization.setLevel(0);
        organization.setPid(0L);
        organization.setSymbol("1");
        organization.setCreateTime(new Date());
        organization.setCreatorId(-1L);
        organization.setUpdateTime(new Date());
        organization.setUpdatorId(-1L);
        organization.setBusinessCustomerId(bizId);

        organizationMapper.insertSelective(organization);
        return organization.getId();
    }

    /**
     * 创建管理员账号
     * @param bizCode
     * @param bizId
     * @param orgId
     * @param respDto
     * @return
     */
    private Long createAdminAccount(String bizCode, Long bizId, Long orgId, BizAddRespDto respDto) {
        // Builds an enabled, unexpired admin user on the root node. It picks a free login name and
        // encodes a random password, then inserts the user and returns its id.
        User user = new User();
        user.setBusinessCustomerId(bizId);
        user.setNickName("系统管理员");
        user.setExpired(0);
        user.setDisabled(0);
        user.setNodeId(orgId);
        user.setCreatorId(-1L);
        user.setUpdatorId(-1L);
        user.setCreateTime(new Date());
        user.setUpdateTime(new Date());

        // 自动生成登录名
        String name = bizCode + "wxadmin";
        // Tries the base name first, then the base plus 3, 4 and more random digits while the
        // candidate is taken. At most seven names are looked up, and if the eight-digit candidate
        // is also taken, the nine-digit one is kept without a lookup. For example, a taken
        // "300284wxadmin" leads to a candidate such as "300284wxadmin512".
        String tempName = name;
        for (int i=3; i <10 ;i++) {
            User existUserName = userMapper.getUserInfoByLoginName(name);
            if (existUserName == null) {
                break;
            }
            name = tempName + getRandomNumber(i);
        }

        // The password is encoded together with the final login name, so the name must be settled
        // before this line; the plain password goes to respDto for the caller.
        String passWord = randomPassWord();
        String encryPassword = PasswordSaltUtil.encryPassword(name,passWord);
        user.setName(name);
        user.setPassword(encryPassword);
        respDto.setUserName(name);
        respDto.setPassword(passWord);
        userMapper.insertSelective(user);
        return user.getId();
    }

    /**
     * Twelve characters from the same alphabet as default domains.
     */
    public String randomPassWord(){
        return randomString(DEFAULT_DOMAIN_CHARS, DEFAULT_PASSWORD_LENGTH);
    }

    /**
     * 创建系统账号
     * @param bizCode
     * @param bizId
     * @param orgId
     * @return
     */
    private Long createSystemAccount(String bizCode, Long bizId, Long orgId) {
        // Same shape as the admin account but flagged isSystem 1. Its login name is "yx" plus the
        // customer id plus the code, so id 42 with code "300284" gives "yx42300284". Its plain
        // password is not returned anywhere.
        User user = new User();
        user.setBusinessCustomerId(bizId);
        user.setNickName("root");
        user.setExpired(0);
        user.setDisabled(0);
        user.setNodeId(orgId);
        user.setCreatorId(-1L);
        user.setUpdatorId(-1L);
        user.setCreateTime(new Date());
        user.setUpdateTime(new Date());
        user.setIsSystem(NumberUtils.INTEGER_ONE);

        //自动生成登录名称
        String name = "yx" + bizId + bizCode;
        String tempName = name;
        // Same collision loop as in createAdminAccount.
        for (int i=3; i <10 ;i++) {
            User existUserName = userMapper.getUserInfoByLoginName(name);
            if (existUserName == null) {
                break;
            }
            name = tempName + getRandomNumber(i);
        }

        String passWord = randomPassWord();
        String encryPassword = PasswordSaltUtil.encryPassword(name,passWord);
        user.setName(name);
        user.setPassword(encryPassword);
        userMapper.insertSelective(user);
        return user.getId();
    }

    /**
     * 保存微信商户信息
     * @param bizId
     * @param bizProductReqDto
     * @param bizAddReq
     */
    private void addSaveWechatBiz(Long bizId, BizProductReqDto bizProductReqDto, BizAddReq bizAddReq) {
        // Inserts the WeChat product line, stamped with the current login user as creator and
        // updater, then calls businessCustomerApiService.add to initialise it. Menu and role
        // strings are set only when their lists are non-empty.
        BizProduct bizProduct = new BizProduct();
        bizProduct.setProductType(ProductTypeEnum.WECHAT.getValue());
        bizProduct.setIsDeleted(NumberUtils.INTEGER_ZERO);
        bizProduct.setCreateBy(LoginUtils.getCurrentUser().getId());
        bizProduct.setCreateTime(new Date());
        bizProduct.setUpdateBy(LoginUtils.getCurrentUser().getId());
        bizProduct.setUpdateTime(new Date());

        bizProduct.setSale(bizProductReqDto.getSale());
        bizProduct.setAssistantNum(bizProductReqDto.getAssistantNum());
        bizProduct.setBizId(bizId);
        bizProduct.setDeviceNum(bizProductReqDto.getDeviceNum());
        bizProduct.setExpireDate(bizProductReqDto.getExpiryDate());
        bizProduct.setStatus(NumberUtils.INTEGER_ONE);
        bizProduct.setType(bizProductReqDto.getType());
        if (CollectionUtils.isNotEmpty(bizProductReqDto.getSettingMenus())) {
            bizProduct.setPermitMenu(StringUtils.join(bizProductReqDto.getSettingMenus(), ","));
        }
        if (CollectionUtils.isNotEmpty(bizProductReqDto.getPermissionRoles())) {
            bizProduct.setPermitRole(StringUtils.join(bizProductReqDto.getPermissionRoles(), ","));
        }

        // 生成默认域名
        bizProduct.setDefaultDomain(generateDefaultDomain());
        // Every line gets a generated unique default domain, while the user domain is stored as
        // given and may be blank.
        bizProduct.setUserDomain(bizProductReqDto.getDomain());

        bizProductMapper.insert(bizProduct);

        // 初始化微信产品线
        businessCustomerApiService.add(bizAddReq);
    }

    /**
     * 保存企微商户信息
     * @param bizId
     * @param bizProductReqDto
     * @param initSystemInfoReqDto
     */
    private void addSaveWeworkBiz(Long bizId, BizProductReqDto bizProductReqDto, InitSystemInfoReqDto initSystemInfoReqDto) {
        // Like addSaveWechatBiz but sets no menu or role strings. After the insert it links the
        // new product id to the corp id, then calls weworkSysService.initSystemBaseInfo with the
        // menu codes in initSystemInfoReqDto.
        BizProduct bizProduct = new BizProduct();
        bizProduct.setProductType(ProductTypeEnum.WEWORK.getValue());
        bizProduct.setIsDeleted(NumberUtils.INTEGER_ZERO);
        bizProduct.setCreateBy(LoginUtils.getCurrentUser().getId());
        bizProduct.setCreateTime(new Date());
        bizProduct.setUpdateBy(LoginUtils.getCurrentUser().getId());
        bizProduct.setUpdateTime(new Date());

        bizProduct.setSale(bizProductReqDto.getSale());
        bizProduct.setAssistantNum(bizProductReqDto.getAssistantNum());
        bizProduct.setBizId(bizId);
        bizProduct.setDeviceNum(bizProductReqDto.getDeviceNum());
        bizProduct.setExpireDate(bizProductReqDto.getExpiryDate());
        bizProduct.setStatus(NumberUtils.INTEGER_ONE);
        bizProduct.setType(bizProductReqDto.getType());

        // 生成默认域名
        bizProduct.setDefaultDomain(generateDefaultDomain());
        bizProduct.setUserDomain(bizProductReqDto.getDomain());

        // The product id read back after this insert is the key of the corp link created next.
        bizProductMapper.insert(bizProduct);

        // 保存产品企微关系
        saveBizProductCorp(bizProduct.getId(), bizProductReqDto.getCorpIdStr());

        // 初始化企微产品线
        weworkSysService.initSystemBaseInfo(initSystemInfoReqDto);
    }


    /**
     *  保存产品线企微信息关系
     * @param productId
     * @param corpIdStr
     */
    private void saveBizProductCorp(Long productId, String corpIdStr) {
        // Inserts a link with isDeleted 0 between one product line and a corp id string, stamped
        // with the current user.
        BizProductCorp productCorp = new BizProductCorp();
        productCorp.setBizProductId(productId);
        productCorp.setCorpIdStr(corpIdStr);
        productCorp.setCreateBy(LoginUtils.getCurrentUser().getId());
        productCorp.setUpdateBy(LoginUtils.getCurrentUser().getId());
        productCorp.setCreateTime(new Date());
        productCorp.setUpdateTime(new Date());
        productCorp.setIsDeleted(NumberUtils.INTEGER_ZERO);
        bizProductCorpMapper.insert(productCorp);
    }

    /**
     * 逗号分隔字符串转Long列表
     * @param target
     * @return
     */
    private List<Long> trans(String target) {
        // Parses a comma-joined id string. Blank input gives an empty list, and each piece that
        // fails Long.parseLong is logged and skipped. For example, "1,x,3" gives [1, 3], and "1,
        // 2" gives [1] because " 2" starts with a space.
        List<Long> list = Lists.newArrayList();
        if (StringUtils.isBlank(target)) {
            return list;
        }
        String[] split = target.split(",");
        for (String s : split) {
            try {
                long num = Long.parseLong(s);
                list.add(num);
            }catch (Exception e) {
                log.error("trans error", e);
            }

        }
        return list;
    }
}
