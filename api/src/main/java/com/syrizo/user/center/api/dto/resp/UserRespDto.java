package com.syrizo.user.center.api.dto.resp;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * @description: 用户信息 返回实体
 **/
@Data
public class UserRespDto implements Serializable {
    //用户id
    private Long id;
    //登录名
    private String name;
    //昵称
    private String nickname;
    //头像
    private String avatar;
    //手机号
    private String mobile;
    //部门id
    private Long nodeId;
    //部门名称
    private String nodeName;
    //商户id
    private Long bizId;
    //商户编码
    private String bizCode;
    //商户名称
    private String bizName;
    //企业id
    private String corpId;
    //企业id字符串
    private String corpIdStr;
    //创建时间
    private Date createTime;
    //创建人id
    private Long creatorId;
    //创建人
    private String creatorName;
    //创建人昵称
    private String creatorNickname;
    //更新时间
    private Date updateTime;
    //更新人id
    private Long updatorId;
    //更新人
    private String updatorName;
    //更新人昵称
    private String updatorNickname;
}
