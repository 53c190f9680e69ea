/*
 * Carries the filters for a user query: a business id, id sets, a text query, and an offset with a
 * limit.
 */
package com.syrizo.user.center.dal.dto;

import java.util.Set;

import lombok.Data;

@Data
public class UserQueryParams {

    private Long bizId;

    private Set<Long> nodeIds;

    private Set<Long> userIds;

    private Set<Long> manageUserIds;

    private String query;

    private Integer offset;

    private Integer limit;

}
