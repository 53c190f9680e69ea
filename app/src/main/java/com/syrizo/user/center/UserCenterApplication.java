/*
 * Starts the Spring Boot service.
 */
package com.syrizo.user.center;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import tk.mybatis.spring.annotation.MapperScan;

/**
 * Scanning all of com.syrizo picks up beans from other modules under that package, and MapperScan
 * registers the tk.mybatis mapper interfaces.
 */
@SpringBootApplication(scanBasePackages = "com.syrizo")
@MapperScan(basePackages = "com.syrizo.user.center.dal.mapper")
public class UserCenterApplication {

    public static void main(String[] args) {
        SpringApplication.run(UserCenterApplication.class, args);
    }
}
