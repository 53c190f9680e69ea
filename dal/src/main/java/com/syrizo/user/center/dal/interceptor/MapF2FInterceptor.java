/*
 * Changes MyBatis result-set handling for mapper methods marked MapF2F, so that they return one
 * map instead of mapped objects. For each query, the interceptor takes the statement id from the
 * handler, finds the method by reflection, and proceeds normally when the method has no
 * annotation. Otherwise it builds the map from the first two columns of every row and returns it
 * wrapped in a one-element list.
 */
package com.syrizo.user.center.dal.interceptor;

import com.syrizo.user.center.dal.annotations.MapF2F;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.springframework.stereotype.Component;

/**
 * 标注 {@link MapF2F} 的方法：结果集第一列为key，第二列为value
 */
@Component
@Intercepts(@Signature(type = ResultSetHandler.class, method = "handleResultSets", args = Statement.class))
public class MapF2FInterceptor implements Interceptor {

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // Relies on the handler having a mappedStatement property, because ResultSetHandler has no
        // getter for it.
        MappedStatement mappedStatement = (MappedStatement) SystemMetaObject.forObject(invocation.getTarget()).getValue("mappedStatement");
        MapF2F mapF2F = findMapF2F(mappedStatement.getId());
        if (mapF2F == null) {
            return invocation.proceed();
        }
        Map<Object, Object> result = new HashMap<>();
        // Only the statement's current result set is read, and it is closed when the loop ends.
        try (ResultSet resultSet = ((Statement) invocation.getArgs()[0]).getResultSet()) {
            while (resultSet.next()) {
                Object key = resultSet.getObject(1);
                Object value = resultSet.getObject(2);
                // Example: for rows (1,"a") and (1,"b"), a repeated key throws unless
                // allowKeyRepeat is set. With that flag alone, the differing value still throws.
                // With both flags set, the later value "b" is kept.
                if (result.containsKey(key)) {
                    if (!mapF2F.isAllowKeyRepeat()) {
                        throw new IllegalStateException(mappedStatement.getId() + " key重复:" + key);
                    }
                    if (!mapF2F.isAllowValueDifferentWithSameKey() && !Objects.equals(result.get(key), value)) {
                        throw new IllegalStateException(mappedStatement.getId() + " 相同key的value不同:" + key);
                    }
                }
                result.put(key, value);
            }
        }
        // MyBatis expects handleResultSets to return a list, so the map becomes its single
        // element.
        return Collections.singletonList(result);
    }

    /**
     * Splits an id such as "a.UserMapper.find" at the last dot into the class name "a.UserMapper"
     * and the method name "find". The first public method with that name that carries the
     * annotation wins, and this lookup runs on every query.
     */
    private MapF2F findMapF2F(String statementId) throws ClassNotFoundException {
        int dot = statementId.lastIndexOf('.');
        String methodName = statementId.substring(dot + 1);
        for (Method method : Class.forName(statementId.substring(0, dot)).getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(MapF2F.class)) {
                return method.getAnnotation(MapF2F.class);
            }
        }
        return null;
    }

    @Override
    public Object plugin(Object target) {
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {
    }
}
