/*
 * Unit-tests static helpers without a Spring context: detecting the LoginNeedless annotation on
 * handler methods, account conversions and Redis key builders, creating and checking app tokens,
 * OR-merging permission bit masks, and building node trees from flat lists, including trees that
 * keep only symbol "1" nodes.
 */
package com.syrizo.user.center;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.syrizo.cas.context.AccessControlContext;
import com.syrizo.cas.dto.AccountDto;
import com.syrizo.common.annotation.LoginNeedless;
import com.syrizo.ehr.service.dto.resp.BaseLoginUser;
import com.syrizo.skynet.manager.common.dto.LocalAccountDto;
import com.syrizo.user.center.api.dto.resp.OrgWithNum;
import com.syrizo.user.center.permission.dto.response.NodeWithNum;
import com.syrizo.user.center.permission.utils.AppTokenUtil;
import com.syrizo.user.center.permission.utils.LoginBeanUtil;
import com.syrizo.user.center.permission.utils.LoginUtils;
import com.syrizo.user.center.permission.utils.PermissionMapUtil;
import com.syrizo.user.center.permission.utils.SessionUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.web.method.HandlerMethod;

class HelperTest {

    /**
     * Three fixtures for hasLoginNeedless: annotated on the class, inheriting from that class, and
     * annotated on one method only.
     */
    @LoginNeedless
    static class Open {
        public void handle() {
        }
    }

    static class Inherited extends Open {
    }

    static class Closed {
        @LoginNeedless
        public void open() {
        }

        public void handle() {
        }
    }

    @Test
    void loginNeedlessOnClassSuperclassOrMethod() throws Exception {
        assertTrue(LoginUtils.hasLoginNeedless(new HandlerMethod(new Open(), "handle")));
        assertTrue(LoginUtils.hasLoginNeedless(new HandlerMethod(new Inherited(), "handle")));
        assertTrue(LoginUtils.hasLoginNeedless(new HandlerMethod(new Closed(), "open")));
        // The unannotated method of Closed is not exempt, and an argument that is not a
        // HandlerMethod yields false rather than an error.
        assertFalse(LoginUtils.hasLoginNeedless(new HandlerMethod(new Closed(), "handle")));
        assertFalse(LoginUtils.hasLoginNeedless("not a handler"));
    }

    @Test
    void accountConversionsAndKeys() {
        BaseLoginUser loginUser = new BaseLoginUser();
        loginUser.setUserId(5L);
        loginUser.setUserName("ehr");
        LocalAccountDto local = LoginBeanUtil.user2LocalAccountDto(loginUser);
        local.setSex(1);
        AccountDto account = LoginBeanUtil.convert2AccountDto(local);
        assertEquals(5L, account.getId());
        assertEquals(1, account.getSex());
        assertNull(LoginBeanUtil.convert2AccountDto(null));

        // Binds the account and the cookie value to the access context, which the key builders
        // below read. The session key ends with account id 5, while the other keys take the name
        // or token argument after the prefix.
        AccessControlContext.set(account, "cookie");
        assertEquals("p:CONST_syrizo_JSESSION_ID:5", LoginUtils.buildConstkuaikeJsessionIdKey("p:"));
        assertEquals("cookie", LoginUtils.getConstkuaikeJsessionId());
        assertEquals("p:APP_USER_NAME:ehr", LoginUtils.buildAppUserNameKey("p:", "ehr"));
        assertEquals("p:APP_REQ_TOKEN:t", LoginUtils.buildAppReqTokenKey("p:", "t"));
        assertEquals("p:SKY_NET_USER_SESSION:ehr", SessionUtil.getSkyNetUserSessionKey("p:", "ehr"));
    }

    @Test
    void appTokens() {
        String token = AppTokenUtil.initJwtToken("app");
        assertTrue(AppTokenUtil.verifyJwtToken(token));
        assertEquals("app", AppTokenUtil.drawJwtTokenUserName(token));
        // Index of the first signature character, just after the JWT's last dot.
        int signature = token.lastIndexOf('.') + 1;
        // Flipping that one character between A and B leaves the header and payload intact, so
        // only the signature check can reject the token.
        String changed = token.substring(0, signature) + (token.charAt(signature) == 'A' ? 'B' : 'A') + token.substring(signature + 1);
        assertFalse(AppTokenUtil.verifyJwtToken(changed));
        assertThrows(RuntimeException.class, () -> AppTokenUtil.drawJwtTokenUserName(changed));
        assertNotEquals(AppTokenUtil.initToken("a"), AppTokenUtil.initToken("b"));
        // A hundred tokens for the same name are all distinct, so initToken's result does not
        // depend on the name alone.
        assertEquals(100, IntStream.range(0, 100).mapToObj(i -> AppTokenUtil.initToken("a")).distinct().count());
    }

    @Test
    void permissionMaps() {
        // join ORs the masks of keys found in both maps, here 0b001 | 0b010 = 0b011 for key 1, and
        // keeps keys found in only one map.
        Map<Integer, Long> first = new HashMap<>(ImmutableMap.of(1, 0b001L, 2, 0b100L));
        Map<Integer, Long> second = ImmutableMap.of(1, 0b010L, 3, 0b1L);
        Map<Integer, Long> joined = PermissionMapUtil.join(first, second);
        assertEquals(ImmutableMap.of(1, 0b011L, 2, 0b100L, 3, 0b1L), joined);
        assertEquals(joined, PermissionMapUtil.join(Arrays.asList(first, second)));
        // An empty list joins to an empty map.
        assertTrue(PermissionMapUtil.join(Arrays.asList()).isEmpty());
        // Key 1 holds 0b011, which contains the asked bit 0b010; key 2 holds 0b100, which lacks
        // it; a missing key such as 4 counts as no permission.
        assertTrue(PermissionMapUtil.hasPermission(joined, 1, 0b010L));
        assertFalse(PermissionMapUtil.hasPermission(joined, 2, 0b010L));
        assertFalse(PermissionMapUtil.hasPermission(joined, 4, 0b1L));
    }

    private static NodeWithNum node(long id, long pid, String symbol) {
        NodeWithNum node = new NodeWithNum();
        node.setId(id);
        node.setPid(pid);
        node.setName("n" + id);
        node.setSymbol(symbol);
        return node;
    }

    /**
     * 1(1) - 2(2) - 3(1); 1 - 4(2) - 5(2); and 6(2) - 7(1), where 7 has no institution above it.
     */
    private static List<NodeWithNum> nodes() {
        // Symbol "1" marks an institution, and pid 0 marks a top-level node.
        return Arrays.asList(node(1, 0, "1"), node(2, 1, "2"), node(3, 2, "1"), node(4, 1, "2"),
                node(5, 4, "2"), node(6, 0, "2"), node(7, 6, "1"));
    }

    @Test
    void nodeTrees() {
        List<NodeWithNum> trees = NodeWithNum.buildNodeTrees(nodes());
        // Nodes 1 and 6 have pid 0 and become the two roots.
        assertEquals(2, trees.size());
        NodeWithNum three = trees.get(0).getChildren().get(0).getChildren().get(0);
        // Each node's ids and names list the path from its root down to itself.
        assertEquals(Arrays.asList(1L, 2L, 3L), three.getIds());
        assertEquals(Arrays.asList("n1", "n2", "n3"), three.getNames());

        // The institution-only tree drops symbol "2" nodes, so node 3 hangs directly under 1 with
        // path ids [1, 3], and node 7, which has no institution ancestor, becomes a root of its
        // own.
        List<NodeWithNum> institutions = NodeWithNum.buildPartOrgNodeTrees(nodes());
        assertEquals(2, institutions.size());
        assertEquals(1, institutions.get(0).getChildren().size());
        assertEquals(Arrays.asList(1L, 3L), institutions.get(0).getChildren().get(0).getIds());
        assertEquals(Arrays.asList(7L), institutions.get(1).getIds());
    }

    @Test
    void orgTreeMakesAnInstitutionWithNoneAboveARoot() {
        OrgWithNum top = new OrgWithNum();
        top.setId(6);
        top.setPid(0L);
        top.setSymbol("2");
        OrgWithNum institution = new OrgWithNum();
        institution.setId(7);
        institution.setPid(6L);
        institution.setSymbol("1");
        List<OrgWithNum> trees = OrgWithNum.buildPartOrgNodeTrees(Arrays.asList(top, institution));
        // Node 6 is dropped, and the ids on the institution object passed in now read [7].
        assertEquals(Arrays.asList(institution), trees);
        assertEquals(Arrays.asList(7L), institution.getIds());
    }
}
