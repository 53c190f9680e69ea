/*
 * Stand-in for the WeWork system's menu service: it keeps each business's menu codes in memory.
 */
package com.syrizo.wework.system.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

@Service
public class BizMenuService {

    private final Map<Long, List<String>> bizMenuCodes = new ConcurrentHashMap<>();

    public List<String> getBizMenuCodes(Long bizId) {
        return bizMenuCodes.getOrDefault(bizId, new ArrayList<>());
    }

    void setBizMenuCodes(Long bizId, List<String> menuCodes) {
        bizMenuCodes.put(bizId, new ArrayList<>(menuCodes));
    }
}
