/*
 * Stand-in for the syrizo common library's tree node: links nodes by pid and answers descendant
 * look-ups on the id-indexed map.
 */
package com.syrizo.common.dto.resp;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
public class Node implements Serializable {
    private Long id;
    private Long pid;
    private String name;
    private List<Node> children = new ArrayList<>();

    /**
     * Indexes the nodes by id and links each to its parent's children.
     */
    public static Map<Long, Node> buildNodeMap(List<Node> nodes) {
        Map<Long, Node> nodeMap = new HashMap<>();
        for (Node node : nodes) {
            nodeMap.put(node.getId(), node);
        }
        for (Node node : nodes) {
            Node parent = nodeMap.get(node.getPid());
            if (parent != null) {
                parent.getChildren().add(node);
            }
        }
        return nodeMap;
    }

    /**
     * The node itself and all its descendants, in a new mutable set; empty when the id is unknown.
     */
    public static Set<Long> getPosterityIds(Long nodeId, Map<Long, Node> nodeMap) {
        Set<Long> ids = new HashSet<>();
        Node start = nodeMap.get(nodeId);
        if (start == null) {
            return ids;
        }
        Deque<Node> todo = new ArrayDeque<>();
        todo.push(start);
        while (!todo.isEmpty()) {
            Node node = todo.pop();
            if (ids.add(node.getId())) {
                node.getChildren().forEach(todo::push);
            }
        }
        return ids;
    }

    /**
     * A copy of the node without its children; null when the id is unknown.
     */
    public static Node getNodeWithoutChildren(Long nodeId, Map<Long, Node> nodeMap) {
        Node node = nodeMap.get(nodeId);
        if (node == null) {
            return null;
        }
        Node copy = new Node();
        copy.setId(node.getId());
        copy.setPid(node.getPid());
        copy.setName(node.getName());
        return copy;
    }
}
