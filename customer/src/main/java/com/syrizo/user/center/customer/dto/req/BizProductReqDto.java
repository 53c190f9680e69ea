/*
 * Describes one product line assigned to a business and checks it before use. validate() also
 * changes the object: a null assistantNum becomes 0. WeWork product lines also need menu codes and
 * a corp id string.
 */
package com.syrizo.user.center.customer.dto.req;

import com.google.common.base.Preconditions;
import com.syrizo.user.center.api.enums.ProductTypeEnum;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

@Data
public class BizProductReqDto {
    private Long bizProductId;
    private Integer productType;
    private Integer type;
    private Date expiryDate;
    private Integer assistantNum;
    private Integer deviceNum;
    private String sale;
    private String domain;
    private List<String> settingMenus;
    private List<String> permissionRoles;
    private List<String> menuCodes;
    private String corpIdStr;

    public void validate() {
        Preconditions.checkArgument(Objects.nonNull(productType), "产品类型不能为空");
        // The null check above must come first, so that productType is present before it is looked
        // up in ProductTypeEnum.
        Preconditions.checkArgument(Objects.nonNull(ProductTypeEnum.get(productType)), "产品类型不合法");
        Preconditions.checkArgument(Objects.nonNull(type), "类型不能为空");
        Preconditions.checkArgument(Objects.nonNull(expiryDate), "过期时间不能为空");
        if (Objects.isNull(assistantNum)) {
            assistantNum = NumberUtils.INTEGER_ZERO;
        }
        //成员数量或可绑定微信数量不能为空
        Preconditions.checkArgument(Objects.nonNull(deviceNum), "成员数量或可绑定微信数量不能为空");
        //企业微信产品线需要校验菜单和企业id
        if (ProductTypeEnum.WEWORK.getValue() == productType.intValue()) {
            Preconditions.checkArgument(CollectionUtils.isNotEmpty(menuCodes), "商户分配菜单不能为空");
            Preconditions.checkArgument(StringUtils.isNotBlank(corpIdStr), "商户对应的企业id字符串不能为空");
        }
    }
}
