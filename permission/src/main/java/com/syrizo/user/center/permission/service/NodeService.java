/*
 * Declares lookups for a business's node map and the descendant ids of given nodes, plus
 * clearCache to force the cached tree to be rebuilt.
 */
package com.syrizo.user.center.permission.service;

import com.syrizo.common.dto.resp.Node;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface NodeService {

    Map<Long,Node> getNodeMap(Long bizCustomerId);

    Set<Long> getPosterityIds(Long nodeId, Long bizId);

    Set<Long> getPosterityIds(Collection<Long> nodeId, Long bizId);

    void clearCache(Long bizCustomerId);
}
