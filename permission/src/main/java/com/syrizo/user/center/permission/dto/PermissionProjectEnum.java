/*
 * Enumerates permission projects, each pairing a project name key with a readable description;
 * only one constant is defined.
 */
package com.syrizo.user.center.permission.dto;

public enum PermissionProjectEnum {
    WX_PLATFORM("wx_platform", "微信公众号开放平台"),
    ;
    private String projectName;
    private String desc;

    PermissionProjectEnum(String projectName, String desc){
        this.projectName = projectName;
        this.desc = desc;
    }

    public String getDesc(){
        return this.desc;
    }

    public String getProjectName(){
        return this.projectName;
    }
}
