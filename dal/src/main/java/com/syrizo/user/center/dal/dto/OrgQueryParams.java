/*
 * Filter bean that OrganizationMapper passes whole to its list and count queries; Lombok generates
 * its accessors.
 */
package com.syrizo.user.center.dal.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.util.Set;

import lombok.Data;

@Data
public class OrgQueryParams {

    private Long bizId;

    private String orgName;

    private Set<Long> ids;

    private PageDto pageDto;

}
