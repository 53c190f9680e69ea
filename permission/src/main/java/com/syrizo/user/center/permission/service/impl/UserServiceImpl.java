/*
 * Handles password change, password check and account status for the logged-in user taken from
 * LoginUtils. Both password methods reject accounts that are disabled or have reached
 * MAX_ERROR_TIMES failures. They compare the stored password with PasswordSaltUtil's hash of the
 * user name and input, count each mismatch, disable the account at the limit, and reset the count
 * to 0 on success. queryStatus applies the same lock condition without changing anything.
 */
package com.syrizo.user.center.permission.service.impl;

import com.google.common.base.Preconditions;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.skynet.manager.common.dto.CurrentUserInfo;
import com.syrizo.user.center.dal.entity.User;
import com.syrizo.user.center.dal.mapper.UserMapper;
import com.syrizo.user.center.permission.dto.response.PasswordVerifyRespDto;
import com.syrizo.user.center.permission.dto.response.UserStatusRespDto;
import com.syrizo.user.center.permission.service.UserService;
import com.syrizo.user.center.permission.utils.LoginUtils;
import com.syrizo.user.center.permission.utils.PasswordSaltUtil;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户信息
 */
@Service
public class UserServiceImpl implements UserService {

    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);
    @Autowired
    private UserMapper userMapper;
    /**
     * This failure limit is shared by all three methods; an account with this many recorded
     * failures counts as disabled even if its disabled flag is 0.
     */
    private static final Integer MAX_ERROR_TIMES = 8;

    /**
     * 修改用户密码
     */
    @Override
    public void modPassword(String oldPassword, String newPassword) {
        //1.检验参数
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("mod password with operatorId={}", currentUser.getId());
        Preconditions.checkArgument(StringUtils.isNotBlank(oldPassword), "原始密码为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(newPassword), "新密码为空");
        // Bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
        Preconditions.checkArgument(newPassword.length() >= 6 && newPassword.length() <= 16, "密码位数6-16位");
        //2.校验密码次数
        User user = userMapper.selectByPrimaryKey(currentUser.getId());
        // Locked accounts are rejected before the old password is compared, so further wrong
        // attempts no longer raise the counter.
        if (user.getDisabled().equals(1) ||
                user.getPasswordErrorTimes() >= MAX_ERROR_TIMES) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                    "账户已被禁用，请联系管理员重置密码");
        }
        //3.校验原始密码
        if (!PasswordSaltUtil.encryPassword(user.getName(), oldPassword).equals(user.getPassword())) {
            Integer passwordErrorTimes = user.getPasswordErrorTimes();
            // Example: with 7 recorded failures, a wrong password stores 8, sets disabled to 1 and
            // still throws.
            userMapper.updatePasswordErrorTimes(user.getId(), passwordErrorTimes + 1);
            if (passwordErrorTimes + 1 >= MAX_ERROR_TIMES) {
                userMapper.updateDisabled(user.getId(), 1);
            }
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "原始密码错误");
        }
        //4.更新密码
        userMapper.updateUserPassword(currentUser.getBusinessCustomerId(),
                currentUser.getId(),
                PasswordSaltUtil.encryPassword(user.getName(), newPassword),
                currentUser.getId());
        userMapper.updatePasswordErrorTimes(user.getId(), 0);
    }

    @Override
    public PasswordVerifyRespDto verifyPassword(String oldPassword) {
        Long userId = LoginUtils.getCurrentUser().getId();
        log.info("verify password with operatorId={}", userId);

        PasswordVerifyRespDto dto = new PasswordVerifyRespDto();
        // Blank input is reported as incorrect without reading the user or counting a failure;
        // errorTimes stays unset.
        if (StringUtils.isBlank(oldPassword)) {
            dto.setCorrect(false);
            return dto;
        }

        //2.校验密码次数
        User user = userMapper.selectByPrimaryKey(userId);
        if (NumberUtils.INTEGER_ONE.equals(user.getDisabled()) ||
                user.getPasswordErrorTimes() >= MAX_ERROR_TIMES) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                    "账户已被禁用，请联系管理员重置密码");
        }
        //3.校验原始密码
        if (!PasswordSaltUtil.encryPassword(user.getName(), oldPassword).equals(user.getPassword())) {
            dto.setCorrect(false);
            Integer passwordErrorTimes = user.getPasswordErrorTimes();
            userMapper.updatePasswordErrorTimes(userId, passwordErrorTimes + 1);
            if (passwordErrorTimes + 1 >= MAX_ERROR_TIMES) {
                userMapper.updateDisabled(userId, NumberUtils.INTEGER_ONE);
            }
            // The returned errorTimes is the count after this failure, e.g. 3 when 2 were already
            // recorded.
            dto.setErrorTimes(passwordErrorTimes + 1);
        } else {
            dto.setCorrect(true);
            dto.setErrorTimes(0);
            userMapper.updatePasswordErrorTimes(userId, 0);
        }
        return dto;
    }

    @Override
    public UserStatusRespDto queryStatus() {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "当前登录人信息不能为空");
        UserStatusRespDto respDto = new UserStatusRespDto();
        // The status starts as disabled and is cleared only when the user row exists, its flag is
        // 0 and its failures are below MAX_ERROR_TIMES, so a missing row reads as disabled.
        respDto.setDisabled(true);

        User user = userMapper.selectByPrimaryKey(currentUserInfo.getId());
        if (user != null && user.getDisabled() == 0 && user.getPasswordErrorTimes() < MAX_ERROR_TIMES) {
            respDto.setDisabled(false);
        }
        return respDto;
    }

}
