/*
 * Serializable organisation-tree node carrying user counts, plus static helpers that link a flat
 * list of nodes into trees by pid and give every node its root-to-node path of ids and names. Both
 * builders index the nodes by id and attach each node to a parent's children list. The partial
 * builder attaches only nodes whose symbol is "1", each to its nearest such ancestor, and makes one
 * with no such ancestor a root. Each builder then walks from every root through buildIdAndNames.
 * Input nodes are mutated in place and the roots are returned; no new node objects are made.
 */
package com.syrizo.user.center.api.dto.resp;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.commons.collections.CollectionUtils;

@Data
public class OrgWithNum implements Serializable {
    private long id;
    private List<Long> ids;
    private Long pid;
    private int level;
    private String name;
    private List<String> names;
    private List<OrgWithNum> children;
    private int userNum;
    private int userNumIncludeChild;
    /**
     * 1：机构
     */
    private String symbol;
    private Boolean disabled;

    public static List<OrgWithNum> buildNodeTrees(List<OrgWithNum> origNodes) {
        List<OrgWithNum> nodeTrees = Lists.newArrayList();
        if (CollectionUtils.isEmpty(origNodes)) {
            return nodeTrees;
        }
        // Duplicate ids make Collectors.toMap throw IllegalStateException, so ids must be unique.
        // A null or unknown pid matches no key, so that node becomes a root.
        Map<Long, OrgWithNum> id2Node = origNodes.stream().collect(Collectors.toMap(a -> a.getId(), Function.identity()));
        for (OrgWithNum node : origNodes) {
            if (!id2Node.containsKey(node.getPid())) {
                // 如果不存在父节点，直接添加
                nodeTrees.add(node);
            } else {
                OrgWithNum parent = id2Node.get(node.getPid());
                if (parent.getChildren() == null) {
                    // Children are appended to whatever list the node already has; it is never
                    // cleared.
                    parent.setChildren(Lists.newArrayList());
                }
                parent.getChildren().add(node);
            }
        }
        // 递归设置id与name
        for (OrgWithNum node : origNodes) {
            if (!id2Node.containsKey(node.getPid())) {
                // Paths are filled only after all linking is done, because the recursion follows
                // the finished children lists.
                buildIdAndNames(node, null, null);
            }
        }
        return nodeTrees;
    }

    private static void buildIdAndNames(OrgWithNum node, List<Long> preIds, List<String> preNames) {
        // Fresh lists per node keep a child's extra entries out of its parent's path. Example:
        // root 1 "A" with child 2 "B" gives the child ids [1,2] and names [A,B], while the root
        // keeps [1] and [A].
        List<Long> ids = Lists.newArrayList();
        List<String> names = Lists.newArrayList();
        node.setIds(ids);
        node.setNames(names);
        if (preIds != null) {
            ids.addAll(preIds);
            names.addAll(preNames);
        }
        ids.add(node.getId());
        names.add(node.getName());
        if (CollectionUtils.isNotEmpty(node.getChildren())) {
            for (OrgWithNum child : node.getChildren()) {
                buildIdAndNames(child, ids, names);
            }
        }
    }

    public static List<OrgWithNum> buildPartOrgNodeTrees(List<OrgWithNum> origNodes) {
        List<OrgWithNum> nodeTrees = Lists.newArrayList();
        if (CollectionUtils.isEmpty(origNodes)) {
            return nodeTrees;
        }
        Map<Long, OrgWithNum> id2Node = origNodes.stream().collect(Collectors.toMap(a -> a.getId(), Function.identity()));
        for (OrgWithNum node : origNodes) {
            // Skipped nodes stay in id2Node, so findInstitutionParent can still climb through
            // them.
            if (!"1".equals(node.getSymbol())) {
                // 不是机构就不处理
                continue;
            }
            // 找到最近一层的机构父节点
            if (!id2Node.containsKey(node.getPid())) {
                // 如果不存在父节点，直接添加
                nodeTrees.add(node);
            } else {
                // 需要找到最近一层的机构
                OrgWithNum parent = findInstitutionParent(node, id2Node);
                // With no symbol "1" ancestor in the map, the node becomes a root.
                if (parent != null) {
                    if (parent.getChildren() == null) {
                        parent.setChildren(Lists.newArrayList());
                    }
                    parent.getChildren().add(node);
                } else {
                    nodeTrees.add(node);
                }

            }
        }
        // 递归设置id与name
        for (OrgWithNum node : nodeTrees) {
            buildIdAndNames(node, null, null);
        }
        return nodeTrees;
    }

    /**
     * Climbs the pid chain, skipping ancestors whose symbol is not "1". Example: node 3 with pid 2
     * (other symbol), and node 2 with pid 1 (symbol "1"), returns node 1. It returns null once a
     * pid is missing from the map.
     */
    public static OrgWithNum findInstitutionParent(OrgWithNum node, Map<Long, OrgWithNum> id2Node) {
        if (id2Node.containsKey(node.getPid())) {
            OrgWithNum parent = id2Node.get(node.getPid());
            // 找到最近的一层机构
            if ("1".equals(parent.getSymbol())) {
                return parent;
            } else {
                return findInstitutionParent(parent, id2Node);
            }
        }
        return null;
    }
}
