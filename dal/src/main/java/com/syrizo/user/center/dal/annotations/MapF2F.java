/*
 * Runtime method annotation whose two flags say how a map-returning method treats repeated keys;
 * by default keys may repeat but values under one key must match. It marks
 * BizProductMapper.getDomainByProductIds and OrganizationMapper.selectIdAndNameByIds, both of
 * which return Map<Long, String>.
 */
package com.syrizo.user.center.dal.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MapF2F {

    /**是否允许key重复，允许则为mulitiMap，下面配置是为mulitiMap而提供*/
    boolean isAllowKeyRepeat() default true;

    /**
     * 假设允许key重复，那么还要看看同key的情况下，值value有无不同。
     * 不允许不同，即相同的key，其值必须都相同；允许不同，其中key可以不同也可以相同，值任意组合。
     * <><><><><><><><><><><><><><><><><><><><><><>
     * <>                              <>
     * <> 当isAllowKeyRepeat()==false <>
     * <> 此参数无效                    <>
     * <>                              <>
     * <><><><><><><><><><><><><><><><><><><><><><>
     *
     */
    boolean isAllowValueDifferentWithSameKey() default false;


}
