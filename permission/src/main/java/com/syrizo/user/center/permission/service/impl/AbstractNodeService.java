/*
 * Keeps a per-process copy of each business's node tree, built by the subclass's getAllNodeFromDb,
 * and uses a UUID token in Redis to decide when that copy is stale. getNodeMap rebuilds whenever
 * the Redis token differs from the one the local copy was built from. Both descendant lookups go
 * through getNodeMap. clearCache writes a fresh token, so every process sharing that Redis reloads
 * on its next call.
 */
package com.syrizo.user.center.permission.service.impl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.dto.resp.Node;
import com.syrizo.user.center.permission.service.NodeService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Service;

@Service
public abstract class AbstractNodeService implements NodeService {

    private static final Logger log = LoggerFactory.getLogger(AbstractNodeService.class);

    /**
     * Lifetime in seconds of the Redis token; once 1800 s pass, the next getNodeMap call writes a
     * new token and so reloads the tree.
     */
    public static final Long NODE_KEY_PERIOD = 1800L;


    /**
     * Static, so shared by all subclass instances in the process; both maps use the full Redis
     * key, holding the built tree and the token it was built from.
     */
    private static Map<String, Map<Long, Node>> businessCustomerNodeMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> businessCustomerFlagMap = new ConcurrentHashMap<>();

    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;
    @Value("${spring.redis.key.allNodes}")
    private String cache_key;

    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * 获取缓存值
     */
    private Object getRedisValue(String key) {
        ValueOperations<String, Object> valueops = redisTemplate.opsForValue();
        return valueops.get(key);
    }

    /**
     * 设置缓存值
     *
     * @param key     key值
     * @param value   value
     * @param timeout 超时时间
     */
    public void setRedisValue(String key, Object value, long timeout) {
        if (StringUtils.isBlank(key)) {
            return;
        }
        ValueOperations<String, Object> valueops = redisTemplate.opsForValue();
        valueops.set(key, value, timeout, TimeUnit.SECONDS);
    }

    protected abstract List<Node> getAllNodeFromDb(Long bizId);



    @Override
    public Set<Long> getPosterityIds(Collection<Long> nodeIds, Long bizId) {
        // 获取后裔ID节点
        if (CollectionUtils.isEmpty(nodeIds)) {
            return Collections.emptySet();
        }
        // The map is fetched once and reused for every id, and results are merged into one set, so
        // ids in overlapping subtrees appear once.
        Map<Long, Node> nodeMap = getNodeMap(bizId);
        Set<Long> posterityIds = Sets.newHashSetWithExpectedSize(128);
        for (Long nodeId : nodeIds) {
            posterityIds.addAll(Node.getPosterityIds(nodeId, nodeMap));
        }
        return posterityIds;
    }


    @Override
    public Set<Long> getPosterityIds(Long nodeId, Long bizId) {
        Map<Long, Node> nodeMap = getNodeMap(bizId);
        return Node.getPosterityIds(nodeId, nodeMap);
    }

    @Override
    public Map<Long, Node> getNodeMap(Long bizId) {
        String key = redisKeyPrefix + cache_key + bizId;
        // This is the token this process last built from; it is empty when the key was never
        // loaded here, and an empty string never equals a UUID, so the first call rebuilds.
        String flag = MapUtils.getString(businessCustomerFlagMap, key, "");
        Object cacheFlag = getRedisValue(key);
        // With no token in Redis (first use, or expired after NODE_KEY_PERIOD), a new one is
        // written; it differs from the local token and triggers the reload below.
        if (cacheFlag == null) {
            synchronized (flag) {
                if (cacheFlag == null) {
                    log.info("初始化缓存标志");
                    String newFlag = UUID.randomUUID().toString();
                    setRedisValue(key, newFlag, NODE_KEY_PERIOD);
                    cacheFlag = newFlag;
                }
            }
        }

        // On a token mismatch the tree is reloaded from the database and stored with the new
        // token, so later calls with the same token skip the reload.
        if (!flag.equals(cacheFlag)) {
            synchronized (flag) {
                if (!flag.equals(cacheFlag)) {
                    //更新
                    flag = String.valueOf(cacheFlag);
                    log.info("更新缓存");
                    List<Node> nodes = getAllNodeFromDb(bizId);
                    Map<Long, Node> nodeMap = Maps.newHashMap();
                    nodeMap.putAll(Node.buildNodeMap(nodes));
                    businessCustomerNodeMap.put(key, nodeMap);
                    businessCustomerFlagMap.put(key, flag);
                }
            }
        }
        // An empty map is returned instead of null when no tree is stored for the key, so callers
        // never receive null.
        Map<Long, Node> nodeMap = businessCustomerNodeMap.get(key);
        if (nodeMap == null) {
            log.error("nodeMap is null, bizId:{}", bizId);
            nodeMap = new HashMap<>();
        }
        return nodeMap;
    }

    /**
     * 组织架构调整后，清理掉所有的缓存
     */
    @Override
    public void clearCache(Long bizId) {
        log.info("清理组织架构缓存");
        // Replacing the token rather than clearing local maps lets every process notice the change
        // on its next getNodeMap call.
        String key = redisKeyPrefix + cache_key + bizId;
        String newFlag = UUID.randomUUID().toString();
        setRedisValue(key, newFlag, NODE_KEY_PERIOD);
    }


}
