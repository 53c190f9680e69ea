/*
 * Copies login user data between account DTOs. A database User or a BaseLoginUser becomes a
 * LocalAccountDto, which can then become the AccountDto used by the access-control context.
 */
package com.syrizo.user.center.permission.utils;

import com.syrizo.cas.dto.AccountDto;
import com.syrizo.ehr.service.dto.resp.BaseLoginUser;
import com.syrizo.skynet.manager.common.dto.LocalAccountDto;
import com.syrizo.user.center.dal.entity.User;

import java.util.Objects;

public class LoginBeanUtil {

    /**
     * Any argument that is not a User is cast to BaseLoginUser, so another type throws
     * ClassCastException and null fails at the first getter. Sex and bizId are filled only from a
     * User.
     */
    public static final LocalAccountDto user2LocalAccountDto(Object result) {
        LocalAccountDto accountDto = new LocalAccountDto();
        if (result instanceof User) {
            User user = (User) result;
            accountDto.setId(user.getId());
            accountDto.setName(user.getNickName());
            accountDto.setUserName(user.getName());
            accountDto.setMobile(user.getMobile());
            // Skipping a null sex keeps whatever default LocalAccountDto holds.
            if (Objects.nonNull(user.getSex())) {
                accountDto.setSex(user.getSex());
            }
            accountDto.setAvatar(user.getAvatar());
            accountDto.setBizId(user.getBusinessCustomerId());
        } else {
            BaseLoginUser baseLoginUser = (BaseLoginUser) result;
            accountDto.setId(baseLoginUser.getUserId());
            accountDto.setName(baseLoginUser.getName());
            accountDto.setUserName(baseLoginUser.getUserName());
            accountDto.setMobile(baseLoginUser.getMobile());
            accountDto.setAvatar(baseLoginUser.getAvatar());
        }
        return accountDto;
    }

    /**
     * Returns null for null input; userName and bizId are not carried over.
     */
    public static AccountDto convert2AccountDto(LocalAccountDto localAccountDto) {
        AccountDto accountDto = null;
        if (Objects.nonNull(localAccountDto)) {
            accountDto = new AccountDto();
            accountDto.setId(localAccountDto.getId());
            accountDto.setName(localAccountDto.getName());
            accountDto.setMobile(localAccountDto.getMobile());
            accountDto.setAvatar(localAccountDto.getAvatar());
            accountDto.setSex(localAccountDto.getSex());
        }
        return accountDto;
    }
}
