/*
 * Spring bean giving a Redis lock per key. lock writes value under prefix+key only if the key is
 * absent, with an expiry, and retries with sleeps until it succeeds or gives up with
 * BusinessException. unlock deletes the key through a Lua script only if it still holds the same
 * value, so callers must pass the same value to both. Each call opens its own connection, selects
 * the configured database and releases the connection in finally.
 */
package com.syrizo.user.center.permission.utils;

import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

import javax.annotation.Resource;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisStringCommands;
import org.springframework.data.redis.connection.ReturnType;
import org.springframework.data.redis.core.RedisConnectionUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.types.Expiration;
import org.springframework.stereotype.Component;

@Component
public class RedisDistributedLock {

    private static final Logger log = LoggerFactory.getLogger(RedisDistributedLock.class);

    /**
     * 只删除自己持有的锁
     */
    private static final String UNLOCK_SCRIPT = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";

    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    @Value("${spring.redis.key.prefix}")
    private String redisPrefix;
    @Value("${spring.redis.database}")
    private int redisDBIndex;

    /**
     * expireSecs bounds how long a lock lives if unlock never runs; value identifies the holder
     * for unlock.
     */
    public void lock(String key, String value, final int retry, long expireSecs, long sleepMills) {
        final String lock = redisPrefix + key;
        log.debug("RedisDistributedLock.lock.key:{}, retry:{}, expireSecs:{}, sleepMills:{}", lock, retry, expireSecs, sleepMills);
        RedisConnection connection = redisTemplate.getConnectionFactory().getConnection();
        try {
            connection.select(redisDBIndex);
            int retryCount = 0;
            // Worked example for retry=2: failures raise retryCount to 1, 2 and 3 with a sleep
            // each, and the fourth failure sees 3>2 and throws. That gives at most retry+2 SET
            // attempts and retry+1 sleeps.
            while (!connection.set(lock.getBytes(), value.getBytes(), Expiration.seconds(expireSecs), RedisStringCommands.SetOption.SET_IF_ABSENT)) {
                // With retry zero or negative, the first failed attempt throws at once without
                // sleeping.
                if (retry <= NumberUtils.INTEGER_ZERO) {
                    log.error("RedisDistributedLock. get lock failed, lock.key:{}, retry:{}, retryCount:{}", lock, retry, retryCount);
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请稍后重试");
                }
                if (retryCount > retry) {
                    log.error("RedisDistributedLock.lock.key:{}, retry:{}, retryCount:{}", lock, retry, retryCount);
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请稍后重试");
                }
                retryCount++;
                Thread.sleep(sleepMills);
                log.debug("RedisDistributedLock.lock.key:{}, retry:{}, sleepCount:{}", lock, retry, retryCount);
            }
            log.debug("RedisDistributedLock. get lock succss.key:{}, retry:{}, sleepCount:{}", lock, retry, retryCount);
        } catch (InterruptedException e) {
            log.error("RedisDistributedLock.lock:{}, e:{}", lock, ExceptionUtils.getStackTrace(e));
            // Restores the interrupt flag before turning the interruption into a
            // BusinessException.
            Thread.currentThread().interrupt();
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请稍后重试");
        } finally {
            RedisConnectionUtils.releaseConnection(connection, redisTemplate.getConnectionFactory());
            log.debug("RedisDistributedLock.lock release connection success");
        }
    }

    public void unlock(String key, String value) {
        RedisConnection connection = null;
        final String lock = redisPrefix + key;
        try {
            connection = redisTemplate.getConnectionFactory().getConnection();
            connection.select(redisDBIndex);
            // The script returns 1 when the key was deleted and 0 when it was absent or held a
            // different value; the result is not checked.
            connection.eval(UNLOCK_SCRIPT.getBytes(), ReturnType.INTEGER, 1, lock.getBytes(), value.getBytes());
            log.debug("unlock.key:{} success", key);
        } catch (Exception e) {
            log.error("RedisDistributedLock.unlock:{}, e:{}", key, ExceptionUtils.getStackTrace(e));
            if(connection != null) {
                // Makes one more attempt on the same connection. If that throws too, the exception
                // leaves the method after the connection is released.
                connection.eval(UNLOCK_SCRIPT.getBytes(), ReturnType.INTEGER, 1, lock.getBytes(), value.getBytes());
                log.debug("RedisDistributedLock.unlock:success:key:{}", key);
            }
        } finally {
            if(connection != null) {
                RedisConnectionUtils.releaseConnection(connection, redisTemplate.getConnectionFactory());
                log.debug("RedisDistributedLock.unlock release connection success");
            }
        }
    }
}
