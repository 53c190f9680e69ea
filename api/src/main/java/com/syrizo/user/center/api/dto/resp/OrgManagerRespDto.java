package com.syrizo.user.center.api.dto.resp;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * @description: 部门管理模块 返回实体
 **/
@Data
public class OrgManagerRespDto implements Serializable {
    private static final long serialVersionUID = 111669474930084039L;
    //部门id
    private Long nodeId;
    //部门名称
    private String nodeName;
    //父级部门id
    private Long pId;
    //父级部门名称
    private String pName;
    //用户数量(不包含子部门)
    private int userNum;
    //用户数量(含子部门)
    private int userNumIncludeChild;
    //符号
    private String symbol;
    //创建时间
    private Date createTime;
    //创建人id
    private Long creatorId;
    //创建人
    private String creatorName;
    //创建人昵称
    private String creatorNickName;
    //更新时间
    private Date updateTime;
    //更新人id
    private Long updatorId;
    //更新人
    private String updatorName;
    //更新人昵称
    private String updatorNickName;
}
