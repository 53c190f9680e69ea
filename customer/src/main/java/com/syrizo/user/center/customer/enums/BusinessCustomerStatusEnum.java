/*
 * Business customer statuses with numeric values 1 to 3. The `get` method looks up a value in a
 * map that the static block fills from all constants.
 */
package com.syrizo.user.center.customer.enums;

import java.util.HashMap;
import java.util.Map;

public enum BusinessCustomerStatusEnum {
    ENABLED(1, "启用"),
    DISABLED(2, "禁用"),
    EXPIRED(3, "过期"),
    ;

    private int id;
    private String name;

    BusinessCustomerStatusEnum(int id, String name) {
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
     * Filled once the constants exist, keyed by getValue.
     */
    private static final Map<Integer, BusinessCustomerStatusEnum> cache = new HashMap<>(3);

    static {
        for (BusinessCustomerStatusEnum item : BusinessCustomerStatusEnum.values()) {
            cache.put(item.getValue(), item);
        }
    }

    /**
     * Returns null for any value outside 1 to 3, e.g. get(4) gives null.
     */
    public static BusinessCustomerStatusEnum get(int value) {
        return cache.get(value);
    }
}
