/*
 * Stand-in for the syrizo common library's paging object: page number and size in, total and
 * current-page counts out.
 */
package com.syrizo.common.sqlbuilder.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class PageDto implements Serializable {
    private Integer pageNum;
    private Integer pageSize;
    private Integer count;
    private Integer curPageCount;
}
