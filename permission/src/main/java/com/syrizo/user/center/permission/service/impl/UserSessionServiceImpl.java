/*
 * Handles login checks. authenticationUser looks up a non-deleted, non-system user whose stored
 * password equals the hash of the given name and password. The captcha methods read the failure
 * count and the expected captcha text from the HTTP session.
 */
package com.syrizo.user.center.permission.service.impl;

import com.syrizo.user.center.dal.entity.User;
import com.syrizo.user.center.dal.mapper.UserMapper;
import com.syrizo.user.center.permission.service.UserSessionService;
import com.syrizo.user.center.permission.utils.Conf;
import com.syrizo.user.center.permission.utils.PasswordSaltUtil;
import com.syrizo.user.center.permission.utils.SessionUtil;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户的会话流程--
 */
@Service
public class UserSessionServiceImpl implements UserSessionService {

	@Autowired
	private UserMapper userMapper;

	/**
	 * 认证用户名和密码
	 */
	@Override
	public User authenticationUser(String username, String password) {
		User param = new User();
		param.setName(username);
		// The password is hashed with the user name just as UserServiceImpl does, so the query
		// only matches a row with both the same name and the same hash.
		param.setPassword(PasswordSaltUtil.encryPassword(username,password));
		param.setIsDel(NumberUtils.INTEGER_ZERO);
		param.setIsSystem(NumberUtils.INTEGER_ZERO);
		return userMapper.selectOne(param);
	}

	@Override
	public int fetchKaptchaFailTimes() {
		HttpSession httpSession = SessionUtil.getSession();
		return ObjectUtils.defaultIfNull((Integer) httpSession.getAttribute(Conf.user_login_fail_time), 0);
	}

	@Override
	public KaptchaState authenticationKaptcha(int failTime, String kaptcha) {
		HttpSession httpSession = SessionUtil.getSession();
		// The captcha is checked only when failTime exceeds Conf.user_login_fail_time_num, so a
		// count equal to the limit still gets OK. A blank stored or entered text gives MISS, and a
		// case-insensitive mismatch gives ERROR.
		if (failTime > Conf.user_login_fail_time_num) {
			String kaptchaText = (String) httpSession.getAttribute("kaptchaText");
			if (StringUtils.isAnyBlank(kaptchaText, kaptcha)) {
				return KaptchaState.MISS;
			}

			if (!StringUtils.equalsAnyIgnoreCase(kaptchaText, kaptcha)) {
				//验证码错误
				return KaptchaState.ERROR;
			}
		}

		return KaptchaState.OK;
	}

	public enum KaptchaState {
		ON("请输入验证码"),
		MISS("验证码为空"),
		ERROR("验证码错误"),
		OK("验证码正确");

		String desc;

		KaptchaState(String desc) {
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}
	}


}
