/*
 * Request that moves a set of users to a new department node; callers run validate before using
 * its fields.
 */
package com.syrizo.user.center.permission.dto.request;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;

@Data
public class UserModReqDto implements Serializable {
    private static final long serialVersionUID = -5024243672451658555L;


    private Set<Long> ids;

    private Long nodeId;

    /**
     * Throws IllegalArgumentException if ids is null or empty, or if nodeId is null; the ids check
     * runs first.
     */
    public void validate(){
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(ids), "用户id为空");
        Preconditions.checkArgument(nodeId != null,"修改后的部门id为空");
    }
}
