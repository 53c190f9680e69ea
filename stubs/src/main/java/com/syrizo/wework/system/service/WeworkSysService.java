/*
 * Stand-in for the WeWork system: setting up a business and updating it keep its menu codes in
 * BizMenuService, where the project reads them back.
 */
package com.syrizo.wework.system.service;

import com.syrizo.wework.system.dto.InitSystemInfoReqDto;
import com.syrizo.wework.system.dto.UpdateBizMenuCodeDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WeworkSysService {

    @Autowired
    private BizMenuService bizMenuService;

    public void initSystemBaseInfo(InitSystemInfoReqDto reqDto) {
        bizMenuService.setBizMenuCodes(reqDto.getBizId(), reqDto.getMenuCodes());
    }

    public void updateMenuCodes(UpdateBizMenuCodeDto reqDto) {
        bizMenuService.setBizMenuCodes(reqDto.getBizId(), reqDto.getMenuCodes());
    }
}
