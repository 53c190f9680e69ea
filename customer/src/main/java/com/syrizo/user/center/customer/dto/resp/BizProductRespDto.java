/*
 * Holds one product record for a response: its ids, assistant and device limits, dates, domains,
 * status and type codes, provider details, and lists of menu and role ids. It has no logic of its
 * own; callers fill and read it through accessors Lombok generates.
 */
package com.syrizo.user.center.customer.dto.resp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class BizProductRespDto {
    /**
     * 产品id
     */
    private Long bizProductId;

    /**
     * 当前版本支持助理数量
     */
    private Integer assistantNum;

    /**
     * 产品创建时间
     */
    private Date createTime;

    /**
     * 客户配置化默认域名
     */
    private String defaultDomain;

    /**
     * 当前版本支持设备数量
     */
    private Integer deviceNum;

    /**
     * 有效期
     */
    private Date expiryDate;

    /**
     * 产品是否删除
     */
    private Integer isDel;

    /**
     * 更新时间
     */
    private Date lastUpdateDate;

    /**
     * 更新人
     */
    private Long lastUpdateBy;

    /**
     * 可配置菜单项
     */
    private List<Long> settingMenus = new ArrayList<>();

    /**
     * 可配置角色权限
     */
    private List<Long> permissionRoles = new ArrayList<>();

    /**
     * 状态
     */
    private Integer status;

    /**
     * 产品版本类型
     */
    private Integer type;

    /**
     * 用户域名
     */
    private String userDomain;

    /**
     * 环境类型
     */
    private Integer productType;

    /**
     * 环境类型 字符串
     */
    private String productTypeStr;

    /**
     * 服务商ID
     */
    private String corpId;

    /**
     * 服务商ID 字符串
     */
    private String corpIdStr;

    /**
     * 服务商名称
     */
    private String corpName;

    /**
     * 服务商负责的销售
     */
    private String sale;

    /**
     * 创建人
     */
    private Long createdBy;

    /**
     * 菜单编码
     */
    private List<String> menuCodes;
}
