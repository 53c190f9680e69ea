/*
 * Tests `UcOrgService` and the node cache in `NodeService` on a fresh `Tree` per test. The checks
 * cover the three list views, paged detail with user counts, and node add, move, rename and delete
 * with their error codes. The last test shows that direct mapper inserts are not seen until the
 * business's cache is cleared.
 */
package com.syrizo.user.center;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Sets;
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
import com.syrizo.user.center.dal.entity.Organization;
import com.syrizo.user.center.permission.service.NodeService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UcOrgServiceTest extends ServiceTestBase {

    @Autowired
    private UcOrgService ucOrgService;
    @Autowired
    private NodeService nodeService;

    /**
     * Lists the tree as seen by userId, optionally limited to nodes with the given symbol.
     */
    private List<OrgWithNum> list(Tree t, Long userId, String orgSymbol) {
        OrgReqDto req = new OrgReqDto();
        req.setBizId(t.biz);
        req.setUserId(userId);
        req.setOrgSymbol(orgSymbol);
        return ucOrgService.list(req);
    }

    @Test
    void listBuildsTheThreeTrees() {
        Tree t = new Tree();
        Long caller = user(t.biz, t.a, unique("caller"));

        List<OrgWithNum> all = list(t, caller, null);
        assertEquals(1, all.size());
        OrgWithNum root = all.get(0);
        assertTrue(root.getDisabled());
        OrgWithNum a = root.getChildren().get(0);
        assertFalse(a.getDisabled());
        assertTrue(root.getChildren().get(1).getDisabled());
        OrgWithNum a11 = a.getChildren().get(0).getChildren().get(0);
        assertEquals(Arrays.asList(t.root, t.a, t.a1, t.a11), a11.getIds());
        assertEquals(Arrays.asList("A", "A1", "A11"), a11.getNames().subList(1, 4));

        OrgWithNum institutions = list(t, caller, "1").get(0);
        assertEquals(1, institutions.getChildren().size());
        assertEquals(t.a11, institutions.getChildren().get(0).getChildren().get(0).getId());

        List<OrgWithNum> managed = list(t, caller, "2");
        assertEquals(1, managed.size());
        assertEquals(t.a, managed.get(0).getId());
        assertEquals(Arrays.asList(t.a, t.a1, t.a11), managed.get(0).getChildren().get(0).getChildren().get(0).getIds());
    }

    @Test
    void infoWithChildPagesWithCountsAndNames() {
        Tree t = new Tree();
        user(t.biz, t.a, unique("u"));
        user(t.biz, t.a1, unique("u"));
        user(t.biz, t.a11, unique("u"));
        OrgManagerReqDto req = new OrgManagerReqDto();
        req.setBizId(t.biz);
        req.setOrgName("A");
        req.setPageDto(firstPage(2));

        PageData<List<OrgManagerRespDto>> page = ucOrgService.infoWithChild(req);
        assertEquals(3, page.getPageDto().getCount());
        assertEquals(2, page.getPageDto().getCurPageCount());
        OrgManagerRespDto a = page.getData().get(0);
        assertEquals(t.a, a.getNodeId());
        assertEquals(1, a.getUserNum());
        assertEquals(3, a.getUserNumIncludeChild());
        assertEquals(organizationMapper.selectByPrimaryKey(t.root).getName(), a.getPName());
        assertEquals(userMapper.selectByPrimaryKey(t.creator).getName(), a.getCreatorName());
        assertEquals(userMapper.selectByPrimaryKey(t.updator).getName(), a.getUpdatorName());

        req.setNodeId(t.a1);
        req.setOrgName(null);
        assertEquals(Arrays.asList(t.a1, t.a11), ucOrgService.infoWithChild(req).getData().stream().map(OrgManagerRespDto::getNodeId).collect(Collectors.toList()));
    }

    @Test
    void addNodeChecksNameAndPermission() {
        Tree t = new Tree();
        OrgAddReqDto req = new OrgAddReqDto();
        req.setBizId(t.biz);
        req.setPid(t.a1);
        req.setName("new");
        req.setSymbol("2");
        req.setUserId(t.creator);
        req.setManageNodeIds(Sets.newHashSet(t.a));
        assertEquals(0, ucOrgService.addNode(req));
        Organization added = organizationMapper.selectByPidAndOrgName(t.a1, "new").get(0);
        assertEquals(t.biz, added.getBusinessCustomerId());
        assertTrue(ucOrgService.getPosterityIds(Sets.newHashSet(t.a), t.biz).contains(added.getId()));

        assertEquals(ErrorCode.DEPART_NAME_REPEAT.getCode(), ucOrgService.addNode(req));
        req.setPid(t.b);
        assertEquals(ErrorCode.USER_ONLY_USE_SELF_MANAGER_DEPART.getCode(), ucOrgService.addNode(req));
    }

    @Test
    void modNodeRenamesAndMovesButNotUnderItsDescendant() {
        Tree t = new Tree();
        OrgModReqDto req = new OrgModReqDto();
        req.setBizId(t.biz);
        req.setNodeId(t.a1);
        req.setPid(t.b);
        req.setName("A1 moved");
        req.setUserId(t.updator);
        req.setManageNodeIds(Sets.newHashSet(t.root));
        assertEquals(0, ucOrgService.modNode(req));
        Organization moved = organizationMapper.selectByPrimaryKey(t.a1);
        assertEquals("A1 moved", moved.getName());
        assertEquals(t.b, moved.getPid());
        assertEquals(t.b, ucOrgService.getNode(t.biz, t.a1).getPid());

        req.setNodeId(t.b);
        req.setPid(t.a11);
        req.setName("B");
        assertEquals(ErrorCode.SUP_DEPART_IS_SUB_DEPART.getCode(), ucOrgService.modNode(req));
        assertEquals(t.root, organizationMapper.selectByPrimaryKey(t.b).getPid());

        req.setManageNodeIds(Sets.newHashSet(t.b));
        req.setNodeId(t.a11);
        req.setPid(t.a);
        req.setName("A11");
        assertEquals(ErrorCode.USER_ONLY_USE_SELF_MANAGER_DEPART.getCode(), ucOrgService.modNode(req));
        assertEquals(t.a1, organizationMapper.selectByPrimaryKey(t.a11).getPid());
        req.setNodeId(t.b);
        req.setPid(t.root);
        req.setName("B renamed");
        assertEquals(0, ucOrgService.modNode(req));
    }

    @Test
    void deleteNodeRefusesRootParentsUsersAndOtherBusinesses() {
        Tree t = new Tree();
        Tree other = new Tree();
        OrgDelReqDto req = new OrgDelReqDto();
        req.setBizId(t.biz);
        req.setUserId(t.creator);
        req.setManageNodeIds(Sets.newHashSet(t.root));
        req.setNodeId(t.root);
        assertEquals(ErrorCode.ROOT_DEPART_NOT_DEL.getCode(), ucOrgService.deleteNode(req));
        req.setNodeId(t.a1);
        assertEquals(ErrorCode.DEPART_HAS_SUB_DEPART.getCode(), ucOrgService.deleteNode(req));
        req.setNodeId(t.a11);
        Long u = user(t.biz, t.a11, unique("u"));
        assertEquals(ErrorCode.DEPART_HAS_USER.getCode(), ucOrgService.deleteNode(req));
        req.setNodeId(other.a11);
        req.setManageNodeIds(Sets.newHashSet(other.a11));
        assertEquals(ErrorCode.DEPART_NOT_EXIST.getCode(), ucOrgService.deleteNode(req));

        userMapper.updateUserNodeByIds(Collections.singleton(u), t.b, t.creator);
        jdbcTemplate.update("INSERT INTO user_role_manage_node (user_id, node_id) VALUES (?, ?)", u, t.a11);
        req.setNodeId(t.a11);
        req.setManageNodeIds(Sets.newHashSet(t.root));
        assertNotNull(ucOrgService.getNode(t.biz, t.a11));
        assertEquals(0, ucOrgService.deleteNode(req));
        assertNull(organizationMapper.selectByPrimaryKey(t.a11));
        assertNull(ucOrgService.getNode(t.biz, t.a11));
        assertFalse(ucOrgService.getPosterityIds(Sets.newHashSet(t.a1), t.biz).contains(t.a11));
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM user_role_manage_node WHERE node_id = ?", Integer.class, t.a11));
    }

    @Test
    void nodeLookUpsGoThroughTheCachedMap() {
        Tree t = new Tree();
        assertEquals(Sets.newHashSet(t.a, t.a1, t.a11), ucOrgService.getPosterityIds(Sets.newHashSet(t.a), t.biz));
        Node a = ucOrgService.getNodeWithoutChildren(t.biz, Collections.singleton(t.a)).get(0);
        assertEquals("A", a.getName());
        assertTrue(a.getChildren().isEmpty());
        assertEquals(t.a1, ucOrgService.getNode(t.biz, t.a).getChildren().get(0).getId());

        Long late = org(t.biz, t.b, "late", "2", -1L, -1L);
        assertFalse(nodeService.getNodeMap(t.biz).containsKey(late));
        nodeService.clearCache(t.biz);
        assertEquals(Sets.newHashSet(t.b, late), nodeService.getPosterityIds(t.b, t.biz));
    }
}
