/*
 * Checks that the test context starts against the expected database schema and a reachable Redis.
 */
package com.syrizo.user.center;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.RedisTemplate;

class ApplicationTest extends ServiceTestBase {

    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    @Test
    void startsWithSchemaAndRedis() {
        // DATABASE() is MySQL's current schema, so only this service's tables are counted, and
        // seven are expected.
        Integer tables = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE()", Integer.class);
        assertEquals(7, tables);
        // With the second argument true, execute exposes the raw connection so PING can be sent.
        assertEquals("PONG", redisTemplate.execute(connection -> connection.ping(), true));
    }
}
