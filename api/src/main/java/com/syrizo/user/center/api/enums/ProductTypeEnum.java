/*
 * Maps the integer product type codes to constants, with a lookup by code.
 */
package com.syrizo.user.center.api.enums;

import java.util.HashMap;
import java.util.Map;

public enum ProductTypeEnum {
    WECHAT(1, "个微"),
    WEWORK(2, "企微"),
    ;

    private int id;
    private String name;

    ProductTypeEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getValue() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Filled once from values() in the static block, after the constants exist.
     */
    private static final Map<Integer, ProductTypeEnum> cache = new HashMap<>(2);

    static {
        for (ProductTypeEnum item : ProductTypeEnum.values()) {
            cache.put(item.getValue(), item);
        }
    }

    /**
     * Returns null for any code without a constant, such as 0 or 3.
     */
    public static ProductTypeEnum get(int value) {
        return cache.get(value);
    }
}
