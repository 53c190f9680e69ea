/*
 * Exercises the business-customer service against the database: creating a business with its
 * product lines, listing, reading details, editing lines and switching a line's status, plus a few
 * mapper statements called directly. The helpers build requests: line() makes one product line,
 * bizReq() puts lines under a name, again() turns a returned line back into an update request, and
 * find() expects a name to match exactly one business. Each test signs in operator 7 first and
 * names its rows through unique(...), so a name lookup matches only that test's own rows.
 */
package com.syrizo.user.center;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Sets;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.skynet.manager.common.dto.CurrentUserInfo;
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
import com.syrizo.user.center.customer.service.BizService;
import com.syrizo.user.center.dal.entity.BizProduct;
import com.syrizo.user.center.dal.mapper.BizProductCorpMapper;
import com.syrizo.user.center.dal.mapper.BizProductMapper;
import com.syrizo.user.center.permission.service.UserSessionService;
import com.syrizo.user.center.permission.utils.LoginUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BizServiceTest extends ServiceTestBase {

    @Autowired
    private BizService bizService;
    @Autowired
    private BizProductMapper bizProductMapper;
    @Autowired
    private BizProductCorpMapper bizProductCorpMapper;
    @Autowired
    private UserSessionService userSessionService;

    @BeforeEach
    void signIn() {
        // Puts operator id 7 on LoginUtils' current user before each test, so every service call
        // runs with a signed-in operator.
        CurrentUserInfo operator = new CurrentUserInfo();
        operator.setId(7L);
        LoginUtils.setCurrentUser(operator);
    }

    /**
     * Builds one valid product line: type 1, expiry 30 days ahead and 5 devices. Only WEWORK lines
     * get menu codes m1 and m2 and a fresh corpIdStr, so WECHAT lines here carry neither.
     */
    static BizProductReqDto line(ProductTypeEnum productType, String domain) {
        BizProductReqDto line = new BizProductReqDto();
        line.setProductType(productType.getValue());
        line.setType(1);
        line.setExpiryDate(DateUtils.addDays(new Date(), 30));
        line.setDeviceNum(5);
        line.setDomain(domain);
        if (productType == ProductTypeEnum.WEWORK) {
            line.setMenuCodes(Arrays.asList("m1", "m2"));
            line.setCorpIdStr(unique("corp"));
        }
        return line;
    }

    static BizReqDto bizReq(String name, BizProductReqDto... lines) {
        BizReqDto req = new BizReqDto();
        req.setName(name);
        req.setBizProducts(Arrays.asList(lines));
        return req;
    }

    /**
     * Queries the first page of 10 by name, optionally narrowed to one product type; find() passes
     * null for the type.
     */
    private List<BizRespDto> list(String name, Integer productType) {
        BizListReqDto req = new BizListReqDto();
        req.setQuery(name);
        req.setProductType(productType);
        req.setPageDto(firstPage(10));
        return bizService.list(req);
    }

    /**
     * Fails the test unless exactly one business matches the name.
     */
    private BizRespDto find(String name) {
        List<BizRespDto> list = list(name, null);
        assertEquals(1, list.size());
        return list.get(0);
    }

    private BizRespDto detail(Long id) {
        BizDetailReqDto req = new BizDetailReqDto();
        req.setId(id);
        return bizService.bizDetail(req);
    }

    /**
     * Rebuilds an update request from a returned line with the same product type and the stored
     * user domain, plus its bizProductId and corpIdStr so mod() targets the existing line. A
     * WEWORK line also takes menu codes m1 and m2 from line(), and the fresh corpIdStr that line()
     * made is overwritten here.
     */
    private BizProductReqDto again(BizProductRespDto line) {
        BizProductReqDto req = line(ProductTypeEnum.get(line.getProductType()), line.getUserDomain());
        req.setBizProductId(line.getBizProductId());
        req.setCorpIdStr(line.getCorpIdStr());
        return req;
    }

    @Test
    void addCreatesTheBusinessWithBothLines() {
        String name = unique("add");
        BizProductReqDto wework = line(ProductTypeEnum.WEWORK, unique("w"));
        BizAddRespDto added = bizService.add(bizReq(name, line(ProductTypeEnum.WECHAT, unique("d")), wework));
        // The login name and password that add() generates must authenticate.
        assertNotNull(userSessionService.authenticationUser(added.getUserName(), added.getPassword()));

        BizRespDto listed = find(name);
        assertEquals(6, listed.getCode().length());
        assertEquals(2, listed.getBizProducts().size());
        BizRespDto detail = detail(listed.getId());
        assertEquals(listed.getCode(), detail.getCode());
        // Index 1 holds the WEWORK line, the second one submitted.
        BizProductRespDto weworkLine = detail.getBizProducts().get(1);
        assertEquals(wework.getCorpIdStr(), weworkLine.getCorpIdStr());
        assertEquals(Arrays.asList("m1", "m2"), weworkLine.getMenuCodes());
        // Adding a business also creates a root organization node named after it, and a system
        // user.
        assertEquals(name, organizationMapper.queryRootNode(listed.getId()).getName());
        assertNotNull(userMapper.selectSystemUserId(listed.getId()));

        // A domain already used by another business's line is refused, even when the product type
        // differs.
        assertThrows(BusinessException.class, () -> bizService.add(bizReq(unique("taken"), line(ProductTypeEnum.WECHAT, wework.getDomain()))));
        // Blank domains are allowed, and two blank domains in one request do not count as
        // duplicates.
        bizService.add(bizReq(unique("blank"), line(ProductTypeEnum.WECHAT, "")));
        bizService.add(bizReq(unique("blanks"), line(ProductTypeEnum.WECHAT, ""), line(ProductTypeEnum.WEWORK, "")));
        String twice = unique("twice");
        // The same non-blank domain on two lines of one request is refused.
        assertThrows(BusinessException.class, () -> bizService.add(bizReq(unique("twice"), line(ProductTypeEnum.WECHAT, twice), line(ProductTypeEnum.WEWORK, twice))));
    }

    @Test
    void listFiltersAndShowsExpiredLinesAsType2() {
        String name = unique("list");
        BizProductReqDto expired = line(ProductTypeEnum.WECHAT, null);
        // An expiry date of yesterday makes the listed line report type 2 instead of the submitted
        // 1.
        expired.setExpiryDate(DateUtils.addDays(new Date(), -1));
        bizService.add(bizReq(name, expired));
        assertEquals(2, find(name).getBizProducts().get(0).getType());
        // A WEWORK filter leaves out this WECHAT-only business.
        assertTrue(list(name, ProductTypeEnum.WEWORK.getValue()).isEmpty());
    }

    @Test
    void modRenamesUpdatesAndAddsLines() {
        String name = unique("mod");
        bizService.add(bizReq(name, line(ProductTypeEnum.WECHAT, null)));
        BizRespDto before = find(name);
        // The line was created without a domain, so setting one now is an allowed first edit.
        BizProductReqDto wechat = again(before.getBizProducts().get(0));
        wechat.setDomain(unique("d"));
        BizModReqDto req = new BizModReqDto();
        req.setId(before.getId());
        req.setName(name + "x");
        req.setBizProducts(Arrays.asList(wechat, line(ProductTypeEnum.WEWORK, null)));
        // One mod() renames the business, updates the existing WECHAT line and adds a new WEWORK
        // line that has no bizProductId.
        bizService.mod(req);

        BizRespDto after = detail(before.getId());
        assertEquals(name + "x", after.getName());
        // Renaming the business also renames its root organization node.
        assertEquals(name + "x", organizationMapper.queryRootNode(before.getId()).getName());
        assertEquals(wechat.getDomain(), after.getBizProducts().get(0).getUserDomain());
        BizProductReqDto wework = again(after.getBizProducts().get(1));
        wework.setCorpIdStr(unique("corp"));
        wework.setMenuCodes(Collections.singletonList("m3"));
        // This request leaves out the WECHAT line, yet get(1) below still finds the WEWORK line in
        // second place, so omitted lines are kept rather than removed.
        req.setBizProducts(Arrays.asList(wework));
        bizService.mod(req);
        BizProductRespDto weworkLine = detail(before.getId()).getBizProducts().get(1);
        assertEquals(wework.getCorpIdStr(), weworkLine.getCorpIdStr());
        assertEquals(Collections.singletonList("m3"), weworkLine.getMenuCodes());
    }

    @Test
    void modRefusesBadLines() {
        String name = unique("bad");
        bizService.add(bizReq(name, line(ProductTypeEnum.WECHAT, unique("d"))));
        BizRespDto biz = find(name);
        BizModReqDto req = new BizModReqDto();
        req.setId(biz.getId());
        req.setName(name);
        BizProductReqDto edited = again(biz.getBizProducts().get(0));
        edited.setDomain(unique("d"));
        BizProductReqDto unknown = line(ProductTypeEnum.WECHAT, null);
        unknown.setBizProductId(-1L);
        String same = unique("same");
        // LinkedHashMap keeps the cases in insertion order. Each one reuses req with a different
        // line list and expects exactly its message: re-editing a domain that is already set, an
        // unknown bizProductId of -1, a second WECHAT line, and two new lines sharing one domain.
        Map<String, List<BizProductReqDto>> refused = new LinkedHashMap<>();
        refused.put("自定义域名只能编辑一次", Collections.singletonList(edited));
        refused.put("产品线不存在", Collections.singletonList(unknown));
        refused.put("产品类型已存在", Collections.singletonList(line(ProductTypeEnum.WECHAT, null)));
        refused.put("提交的域名存在重复", Arrays.asList(line(ProductTypeEnum.WEWORK, same), line(ProductTypeEnum.WEWORK, same)));
        refused.forEach((message, lines) -> {
            req.setBizProducts(lines);
            assertEquals(message, assertThrows(RuntimeException.class, () -> bizService.mod(req)).getMessage());
        });
        // None of the refused requests added a line.
        assertEquals(1, detail(biz.getId()).getBizProducts().size());

        String other = unique("other");
        bizService.add(bizReq(other, line(ProductTypeEnum.WECHAT, null)));
        BizProductReqDto taken = again(find(other).getBizProducts().get(0));
        // The other business's WECHAT line has no domain yet, so this edit is refused only because
        // the first business already uses the domain.
        taken.setDomain(biz.getBizProducts().get(0).getUserDomain());
        req.setId(find(other).getId());
        req.setName(other);
        req.setBizProducts(Collections.singletonList(taken));
        assertEquals("自定义域名已存在请更换后重新提交", assertThrows(RuntimeException.class, () -> bizService.mod(req)).getMessage());
    }

    @Test
    void enableOrDisableSwitchesButNotWhenExpired() {
        String name = unique("switch");
        bizService.add(bizReq(name, line(ProductTypeEnum.WECHAT, null)));
        Long productId = find(name).getBizProducts().get(0).getBizProductId();
        EnableOrDisableReqDto req = new EnableOrDisableReqDto();
        req.setBizProductId(productId);
        req.setStatus(2);
        bizService.enableOrDisable(req);
        // Each status change reaches the stored row.
        assertEquals(2, bizProductMapper.selectByPrimaryKey(productId).getStatus());
        req.setStatus(1);
        bizService.enableOrDisable(req);
        assertEquals(1, bizProductMapper.selectByPrimaryKey(productId).getStatus());

        // After status 3 is written straight through the mapper, the service refuses to switch the
        // line.
        bizProductMapper.updateStatus(3, productId);
        assertThrows(BusinessException.class, () -> bizService.enableOrDisable(req));
    }

    @Test
    void detailOfAnUnknownIdIsRefused() {
        // An id with no business fails the detail lookup with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> detail(-1L));
    }

    @Test
    void remainingStatements() {
        String name = unique("rest");
        BizProductReqDto wework = line(ProductTypeEnum.WEWORK, null);
        bizService.add(bizReq(name, wework));
        BizRespDto biz = find(name);
        Long productId = biz.getBizProducts().get(0).getBizProductId();
        // The corp id stored for the business is the one line() generated.
        assertEquals(wework.getCorpIdStr(), bizProductMapper.getCorpIdStrByBizId(biz.getId()));

        assertEquals(1, businessCustomerMapper.updateBusinessCustomerStatus(Sets.newHashSet(biz.getId()), 2));
        assertEquals(2, businessCustomerMapper.selectByPrimaryKey(biz.getId()).getStatus());
        assertEquals(1, bizProductCorpMapper.batchUpdateDelStatus(Collections.singleton(productId), 7L));
        // Once batchUpdateDelStatus has run, selectByProductId no longer returns the corp row.
        assertEquals(null, bizProductCorpMapper.selectByProductId(productId));
        assertEquals(1, bizProductMapper.batchUpdateDelStatus(Collections.singleton(productId), 7L));
        BizProduct deleted = bizProductMapper.selectByPrimaryKey(productId);
        // The product row is still there, but it is flagged deleted and records operator 7 as the
        // updater.
        assertEquals(1, deleted.getIsDeleted());
        assertEquals(7L, deleted.getUpdateBy());
    }
}
