/*
 * Merges and checks permission maps from a module number to a long bit mask. Merging ORs the masks
 * of the same module, so the result holds every bit granted by any input. hasPermission then tests
 * a requested mask against one module.
 */
package com.syrizo.user.center.permission.utils;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class PermissionMapUtil {

    /**
     * 将多个map中的权限合并到一个新map
     *
     */
    public static Map<Integer, Long> join(Map<Integer, Long> ... maps){
        // Builds a fresh map, so the input maps are left unchanged.
        Map<Integer, Long> result = Maps.newHashMap();
        for (Map<Integer, Long> map : maps){
            joinToMap(result, map);
        }
        return result;
    }

    /**
     * 将 maps中的权限 合并到第一个map
     *
     * @param maps 权限重合合并
     */
    public static Map<Integer, Long> join(List<Map<Integer, Long>> maps){
        // An empty or null list gives a new empty map.
        if(CollectionUtils.isEmpty(maps)){
            return Maps.newHashMap();
        }
        Map<Integer, Long> result = null;
        for(Map<Integer, Long> map: maps){
            if(result == null){
                // Unlike the varargs version, the first map in the list is reused and changed in
                // place.
                result = map;
                continue;
            }
            joinToMap(result, map);
        }
        return result;
    }

    private static void joinToMap(Map<Integer, Long> destMap, Map<Integer, Long> sourceMap){
        for(Integer module : sourceMap.keySet()){
            long permission = sourceMap.get(module);
            if(destMap.containsKey(module)){
                long destPermission = destMap.get(module);
                // For example, dest 1->0b01 and source 1->0b10 give 1->0b11 (3).
                destPermission |= permission;
                destMap.put(module, destPermission);
            }else{
                destMap.put(module, permission);
            }
        }
    }

    public static boolean hasPermission(Map<Integer, Long> permissionMap, int module, long permission){
        if(!permissionMap.containsKey(module)){
            return false;
        }
        long p = permissionMap.get(module);
        // True when at least one requested bit is held: with p=5 (0b101), permission 4 gives true
        // and 2 gives false. A missing module gives false.
        return (p & permission) > 0;
    }


}
