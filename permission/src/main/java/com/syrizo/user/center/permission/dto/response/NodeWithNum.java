/*
 * Tree node carrying user counts, with static builders that link a flat node list into a forest by
 * pid and give each node its id and name path from the root. Each builder indexes nodes by id,
 * appends nodes to their parent's children list, then walks down from the roots. The passed nodes
 * are changed in place.
 */
package com.syrizo.user.center.permission.dto.response;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.commons.collections.CollectionUtils;

@Data
public class NodeWithNum {
    private long id;
    /**
     * Ids from the root down to this node inclusive, set by buildIdAndNames; names holds the
     * matching names.
     */
    private List<Long> ids;
    private Long pid;
    private int level;
    private String name;
    private List<String> names;
    private List<NodeWithNum> children;
    private int userNum;
    private int userNumIncludeChild;
    private String symbol;
    private Boolean disabled;

    public static List<NodeWithNum> buildNodeTrees(List<NodeWithNum> nodes) {
        List<NodeWithNum> nodeTrees = Lists.newArrayList();
        if(CollectionUtils.isEmpty(nodes)){
            return nodeTrees;
        }
        // Duplicate ids make toMap throw IllegalStateException.
        Map<Long, NodeWithNum> map = nodes.stream().collect(Collectors.toMap(a->a.getId(), Function.identity()));

        for(NodeWithNum node : nodes){
            // A null pid, or one not among the given ids, makes the node a root.
            if(!map.containsKey(node.getPid())){
                nodeTrees.add(node);
            }else {
                NodeWithNum parent = map.get(node.getPid());
                if(parent.getChildren() == null){
                    parent.setChildren(Lists.newArrayList());
                }
                parent.getChildren().add(node);
            }
        }

        // Paths are built only after every child link exists: nodes 1 (pid 0), 2 (pid 1) and 3
        // (pid 2) give node 3 the ids [1, 2, 3].
        for(NodeWithNum node : nodes){

            if(!map.containsKey(node.getPid())){
                buildIdAndNames(node,null,null);
            }
        }

        return nodeTrees;
    }

    /**
     * Each node gets new lists holding its parent's path plus itself, and each child extends that
     * path.
     */
    private static void buildIdAndNames(NodeWithNum node,List<Long> parentIds,List<String> parentNames){
        List<Long> ids = Lists.newArrayList();
        List<String> names = Lists.newArrayList();
        node.setIds(ids);
        node.setNames(names);
        if(parentIds != null){
            ids.addAll(parentIds);
            names.addAll(parentNames);
        }
        ids.add(node.getId());
        names.add(node.getName());

        if(CollectionUtils.isNotEmpty(node.getChildren())){
            for(NodeWithNum child : node.getChildren()){
                buildIdAndNames(child,ids,names);
            }
        }
    }

    /**
     * 根据机构树生成只包含机构节点的部分树。
     */
    public static List<NodeWithNum> buildPartOrgNodeTrees(List<NodeWithNum> nodes) {
        List<NodeWithNum> nodeTrees = Lists.newArrayList();
        if(CollectionUtils.isEmpty(nodes)){
            return nodeTrees;
        }
        //临时存储所有节点，key为节点id
        Map<Long, NodeWithNum> map = nodes.stream().collect(Collectors.toMap(a->a.getId(), Function.identity()));

        for(NodeWithNum node : nodes){
            //只为机构来构建部分树
            if("1".equals(node.getSymbol())){
                if(!map.containsKey(node.getPid())){
                    nodeTrees.add(node);
                }else {
                    //向上找到最近的机构节点，挂到它下面
                    NodeWithNum parent = findInstitutionParent(node,map);
                    if(parent != null){
                        if(parent.getChildren() == null){
                            parent.setChildren(Lists.newArrayList());
                        }
                        parent.getChildren().add(node);
                    }else {
                        //上面没有机构时，作为根节点
                        nodeTrees.add(node);
                    }
                }
            }

        }

        // Roots come from nodeTrees, because a node with no "1" ancestor is a root even when its
        // pid is in the map.
        for(NodeWithNum node : nodeTrees){
            buildIdAndNames(node, null, null);
        }

        return nodeTrees;
    }

    /**
     * 根据子节点，向上递归获取父节点。 查找到第一个是机构的节点
     */
    public static NodeWithNum findInstitutionParent(NodeWithNum node,Map<Long, NodeWithNum> map){
        // Returns null once a pid is not in the map.
        if(map.containsKey(node.getPid())){
            NodeWithNum parent = map.get(node.getPid());
            if("1".equals(parent.getSymbol())){
                return parent;
            }else {
                return findInstitutionParent(parent,map);
            }
        }else {
            return null;
        }

    }
}
