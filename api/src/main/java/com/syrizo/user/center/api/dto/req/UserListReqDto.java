/*
 * Holds the input for a paged user list. validateParams() requires the merchant id, the user id
 * and a page object with both page number and page size, and throws IllegalArgumentException on
 * the first gap.
 */
package com.syrizo.user.center.api.dto.req;

import com.google.common.base.Preconditions;
import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import lombok.Data;

/**
 * @description: 用户列表 入参
 **/
@Data
public class UserListReqDto implements Serializable {
    //商户id
    private Long bizId;
    //登录用户id
    private Long userId;
    //管理的部门节点
    private Set<Long> manageNodeIds;
    //选中的部门
    private Long nodeId;
    //关键字
    private String query;
    //分页信息
    private PageDto pageDto;

    /**
     * 参数校验
     */
    public void validateParams() {
        Preconditions.checkArgument(Objects.nonNull(this.bizId), "商户id不能为空");
        Preconditions.checkArgument(Objects.nonNull(this.userId), "用户id不能为空");
        // Must run before the next two checks, which dereference pageDto and would otherwise end
        // in a NullPointerException instead of this message.
        Preconditions.checkArgument(Objects.nonNull(pageDto), "分页对象不能为空");
        Preconditions.checkArgument(Objects.nonNull(pageDto.getPageNum()), "分页页码不能为空");
        Preconditions.checkArgument(Objects.nonNull(pageDto.getPageSize()), "每页大小不能为空");
    }
}
