package com.syrizo.user.center.api.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/**
 * @description: 分页数据
 **/
@Data
public class PageData<T> implements Serializable {
    //分页信息
    private PageDto pageDto;
    //数据
    private T data;
}
