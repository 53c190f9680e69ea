/*
 * Tests `UcUserService` against users placed in a fresh `Tree`. The checks cover lookups that skip
 * logically deleted users, the paged list of the caller plus users in managed nodes, and adding
 * with the default password. Deleting with WeChat unbinding, password reset, and moving users
 * between nodes are covered too. The `base` method supplies the business, target user and the
 * tree's updater as operator.
 */
package com.syrizo.user.center;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Sets;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.user.center.api.common.ErrorCode;
import com.syrizo.user.center.api.dto.req.UserAddReqDto;
import com.syrizo.user.center.api.dto.req.UserBaseReqDto;
import com.syrizo.user.center.api.dto.req.UserListReqDto;
import com.syrizo.user.center.api.dto.req.UserModReqDto;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.user.center.api.service.UcUserService;
import com.syrizo.user.center.dal.entity.User;
import com.syrizo.user.center.permission.utils.PasswordSaltUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UcUserServiceTest extends ServiceTestBase {

    @Autowired
    private UcUserService ucUserService;

    /**
     * The operator is always the tree's updater, so tests can check who is recorded as last
     * updater.
     */
    private UserBaseReqDto base(Tree t, Long userId) {
        UserBaseReqDto req = new UserBaseReqDto();
        req.setBizId(t.biz);
        req.setUserId(userId);
        req.setOperatorId(t.updator);
        return req;
    }

    @Test
    void lookUpsLeaveDeletedUsersOut() {
        Tree t = new Tree();
        String name = unique("look");
        Long u = user(t.biz, t.a, name);
        Long gone = user(t.biz, t.a, unique("gone"));
        userMapper.deleteUserByUserId(gone, t.creator);

        assertEquals(Collections.singleton(u), ucUserService.queryUserIdsByNodeIds(Collections.singleton(t.a)));
        UserRespDto byId = ucUserService.getUsersByIds(Arrays.asList(u, gone)).get(0);
        assertEquals(name, byId.getName());
        assertEquals(t.a, byId.getNodeId());
        assertEquals(1, ucUserService.getUsersByIds(Arrays.asList(u, gone)).size());
        assertEquals(u, ucUserService.queryUserByNodeIds(Collections.singleton(t.a)).get(0).getId());
        assertEquals(Collections.singleton(u), ucUserService.getUserIdsByQuery("look", t.biz));
        UserRespDto byName = ucUserService.getUserInfoByLoginName(name);
        assertEquals(businessCustomerMapper.selectByPrimaryKey(t.biz).getName(), byName.getBizName());
        assertEquals(u, byName.getId());
    }

    @Test
    void listShowsTheCallerAndTheManagedUsers() {
        Tree t = new Tree();
        Long caller = user(t.biz, t.b, unique("caller"));
        Long inA = user(t.biz, t.a, unique("ua"));
        Long inA1 = user(t.biz, t.a1, unique("keyword"));
        userMapper.updateUserNodeByIds(Collections.singleton(inA1), t.a1, t.updator);
        user(t.biz, t.b, unique("ub"));
        jdbcTemplate.update("UPDATE user SET creator_id = ? WHERE id = ?", t.creator, inA1);
        UserListReqDto req = new UserListReqDto();
        req.setBizId(t.biz);
        req.setUserId(caller);
        req.setManageNodeIds(Sets.newHashSet(t.a));
        PageDto pageDto = firstPage(2);
        req.setPageDto(pageDto);

        List<UserRespDto> page = ucUserService.list(req).getData();
        assertEquals(3, pageDto.getCount());
        assertEquals(Arrays.asList(caller, inA), page.stream().map(UserRespDto::getId).collect(Collectors.toList()));
        assertEquals("B", page.get(0).getNodeName());

        req.setNodeId(t.a);
        req.setQuery("keyword");
        UserRespDto found = ucUserService.list(req).getData().get(0);
        assertEquals(1, pageDto.getCount());
        assertEquals(inA1, found.getId());
        assertEquals(userMapper.selectByPrimaryKey(t.creator).getName(), found.getCreatorName());
        assertEquals(userMapper.selectByPrimaryKey(t.updator).getName(), found.getUpdatorName());
    }

    @Test
    void addGivesTheDefaultPasswordAndRefusesATakenName() {
        Tree t = new Tree();
        UserAddReqDto req = new UserAddReqDto();
        req.setBizId(t.biz);
        req.setUserName(unique("added"));
        req.setNodeId(t.a);
        req.setUserId(t.creator);
        assertEquals(0, ucUserService.add(req));
        User added = userMapper.getUserInfoByLoginName(req.getUserName());
        assertEquals(PasswordSaltUtil.encryPassword(req.getUserName(), "111111"), added.getPassword());
        assertEquals(t.a, added.getNodeId());
        assertEquals(ErrorCode.USER_IS_EXISTS.getCode(), ucUserService.add(req));
    }

    @Test
    void delUnbindsWechatAndDeletesLogically() {
        Tree t = new Tree();
        Long u = user(t.biz, t.a, unique("del"));
        jdbcTemplate.update("INSERT INTO user_wechat_account (user_id, wechat_account_id) VALUES (?, 'wx')", u);
        ucUserService.del(base(t, u));
        assertEquals(1, userMapper.queryUserById(u).getIsDel());
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM user_wechat_account WHERE user_id = ?", Integer.class, u));
    }

    @Test
    void resetPasswordRestoresTheDefaultAndReEnables() {
        Tree t = new Tree();
        String name = unique("reset");
        Long u = user(t.biz, t.a, name);
        userMapper.updateDisabled(u, 1);
        userMapper.updatePasswordErrorTimes(u, 8);
        ucUserService.resetPassword(base(t, u));
        User reset = userMapper.selectByPrimaryKey(u);
        assertEquals(PasswordSaltUtil.encryPassword(name, "111111"), reset.getPassword());
        assertEquals(0, reset.getDisabled());
        assertEquals(0, reset.getPasswordErrorTimes());
        assertEquals(t.updator, reset.getUpdatorId());

        assertThrows(BusinessException.class, () -> ucUserService.resetPassword(base(t, -1L)));
    }

    @Test
    void modMovesUsers() {
        Tree t = new Tree();
        Long u1 = user(t.biz, t.a, unique("m"));
        Long u2 = user(t.biz, t.a1, unique("m"));
        UserModReqDto req = new UserModReqDto();
        req.setUserIds(Sets.newHashSet(u1, u2));
        req.setNodeId(t.b);
        req.setOperatorId(t.updator);
        ucUserService.mod(req);
        assertTrue(userMapper.selectByIds(req.getUserIds()).stream().allMatch(u -> t.b.equals(u.getNodeId())));
    }
}
