/*
 * Stand-in for the WeChat system, which is not part of this project: it only logs the business
 * whose WeChat product line was set up.
 */
package com.syrizo.skynet.manager.wechat.service;

import com.syrizo.skynet.manager.wechat.dto.BizAddReq;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class BusinessCustomerApiService {

    private static final Logger log = LoggerFactory.getLogger(BusinessCustomerApiService.class);

    public void add(BizAddReq bizAddReq) {
        log.info("wechat product line set up:{}", bizAddReq);
    }
}
