/*
 * Tests `UcBizService` against two businesses added through `BizService` before each test: one
 * with both a WeChat and a WeWork product line, one with WeChat only. The checks cover corp id
 * lookup, corp id update, bind amount, status and id lookups per product type. In each case the
 * business without a WeWork line gives null or 0.
 */
package com.syrizo.user.center;

import static com.syrizo.user.center.BizServiceTest.bizReq;
import static com.syrizo.user.center.BizServiceTest.line;
import static com.syrizo.user.center.api.enums.ProductTypeEnum.WECHAT;
import static com.syrizo.user.center.api.enums.ProductTypeEnum.WEWORK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrizo.skynet.manager.common.dto.CurrentUserInfo;
import com.syrizo.user.center.api.dto.resp.BizCorpIdInfoRespDto;
import com.syrizo.user.center.api.service.UcBizService;
import com.syrizo.user.center.customer.dto.req.BizProductReqDto;
import com.syrizo.user.center.customer.dto.req.BizReqDto;
import com.syrizo.user.center.customer.service.BizService;
import com.syrizo.user.center.permission.utils.LoginUtils;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UcBizServiceTest extends ServiceTestBase {

    @Autowired
    private BizService bizService;
    @Autowired
    private UcBizService ucBizService;

    private BizProductReqDto wework;
    private Long both;
    private Long wechatOnly;

    /**
     * `BizService.add` returns only the administrator login name, so the business id is read back
     * from that user's row.
     */
    private Long add(BizReqDto req) {
        return userMapper.getUserInfoByLoginName(bizService.add(req).getUserName()).getBusinessCustomerId();
    }

    @BeforeEach
    void addBusinesses() {
        // A current user with id 7 is put into `LoginUtils` before the adds run.
        CurrentUserInfo operator = new CurrentUserInfo();
        operator.setId(7L);
        LoginUtils.setCurrentUser(operator);
        // Kept in a field so tests can compare against the corp id string this line was created
        // with.
        wework = line(WEWORK, null);
        both = add(bizReq(unique("both"), line(WECHAT, null), wework));
        wechatOnly = add(bizReq(unique("wechat"), line(WECHAT, null)));
    }

    @Test
    void corpIds() {
        // Excluding "other" finds the WeWork line; excluding the line's own corp id string, or
        // asking a business without WeWork, gives null.
        BizCorpIdInfoRespDto info = ucBizService.getBizCorpInfoByBizIdAndCorpIdStr(both, WEWORK.getValue(), "other");
        assertEquals(both, info.getBizId());
        assertEquals(wework.getCorpIdStr(), info.getCorpIdStr());
        assertNull(ucBizService.getBizCorpInfoByBizIdAndCorpIdStr(both, WEWORK.getValue(), wework.getCorpIdStr()));
        assertNull(ucBizService.getBizCorpInfoByBizIdAndCorpIdStr(wechatOnly, WEWORK.getValue(), "other"));

        // Returns 1 when the business has a line of that type and 0 when it has none; afterwards
        // both lookups see the new corp id.
        assertEquals(1, ucBizService.updateBizCorpIdByBizIdAndCorpIdStr(both, "cid", wework.getCorpIdStr(), WEWORK.getValue()));
        assertEquals("cid", ucBizService.getCorpIdByBizIdAndProductType(both, WEWORK.getValue()));
        assertEquals("cid", ucBizService.getBizCorpInfoByBizIdAndCorpIdStr(both, WEWORK.getValue(), "other").getCorpId());
        assertEquals(0, ucBizService.updateBizCorpIdByBizIdAndCorpIdStr(wechatOnly, "cid", wework.getCorpIdStr(), WEWORK.getValue()));
        assertNull(ucBizService.getCorpIdByBizIdAndProductType(wechatOnly, WEWORK.getValue()));

        // The bind amount is the line's device number, 5 for the WeWork line, and null when no
        // such line exists.
        assertEquals(5, ucBizService.getBizCanBindAmount(both, WEWORK.getValue()));
        assertNull(ucBizService.getBizCanBindAmount(wechatOnly, WEWORK.getValue()));
    }

    @Test
    void statusNameAndIds() {
        // Each existing line reports status 1; a missing product type gives null, not a status.
        assertEquals(1, ucBizService.getBusinessCustomerStatus(both, WEWORK.getValue()));
        assertEquals(1, ucBizService.getBusinessCustomerStatus(wechatOnly, WECHAT.getValue()));
        assertNull(ucBizService.getBusinessCustomerStatus(wechatOnly, WEWORK.getValue()));
        assertEquals(businessCustomerMapper.selectByPrimaryKey(both).getName(), ucBizService.getBizName(both));
        assertTrue(ucBizService.queryAllBizIds().containsAll(Arrays.asList(both, wechatOnly)));
        // This local set shadows the `wework` field.
        Set<Long> wework = ucBizService.queryProductBizIdsByProductType(WEWORK.getValue());
        assertTrue(wework.contains(both));
        assertFalse(wework.contains(wechatOnly));
    }
}
