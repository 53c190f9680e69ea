/*
 * Issues and reads login tokens. initToken makes a random hex string by hashing the current time
 * plus a random UUID with MD5, salted with the given name. The JWT methods form a chain:
 * initJwtToken signs a token carrying the username, verifyJwtToken checks it, and
 * drawJwtTokenUserName reads the name back. All three JWT methods build HMAC-SHA256 from the same
 * key string, so a token made by one verifies in the others only while those strings match.
 */
package com.syrizo.user.center.permission.utils;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.shiro.crypto.hash.ConfigurableHashService;
import org.apache.shiro.crypto.hash.DefaultHashService;
import org.apache.shiro.crypto.hash.HashRequest;
import org.apache.shiro.util.ByteSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppTokenUtil {

    private static final Logger log = LoggerFactory.getLogger(AppTokenUtil.class);

    public static String initToken(String name) {
        ConfigurableHashService hashService = new DefaultHashService();
        hashService.setPrivateSalt(ByteSource.Util.bytes("."));
        hashService.setHashAlgorithmName("MD5");
        // 生成散列值的次数
        hashService.setHashIterations(2);
        // The source mixes the current millis with a random UUID, so two calls for the same name
        // give different hashes. The result is 32 hex characters, since MD5 yields 128 bits.
        HashRequest request = new HashRequest.Builder().setSalt(name)
                .setSource(new Date().getTime() + UUID.randomUUID().toString()).build();
        return hashService.computeHash(request).toHex();
    }

    /**
     * 适用于app登录
     * @param name 用户名
     */
    public static String initJwtToken(String name){
        // 算法: HS256
        String secret = "JWT_SECRET_PLACEHOLDER";
        Date now = new Date();
        // The token is valid from now until 30 days later. The audience "zxq app" is written into
        // the token, but verifyJwtToken does not require it.
        return JWT.create().withHeader(ImmutableMap.of("alg", "HS256", "typ", "JWT"))
                // 存放用户名
                .withClaim("username", name)
                // 设置签发者issuer,可以作为鉴权者:
                .withIssuer("zxq")
                // 设置subject:
                .withSubject("zxq jwt token")
                // 该Token被激活（开始生效）的时间，在这个时间之前不能使用
                .withNotBefore(now)
                // 接收者
                .withAudience("zxq app")
                // 签发时间
                .withIssuedAt(now)
                //过期时间点：30天后token就过期不能使用了
                .withExpiresAt(DateUtils.addDays(now, 30))
                //sign用于生成token,对JWT Header以及JWT Payload部分进行签名，并返回生token
                .sign(Algorithm.HMAC256(secret));
    }

    /**
     *  验证jwt token 是否失效
     */
    public static boolean verifyJwtToken(String token) {
        boolean pass = true;
        try {
            //密钥，用于生成Algorithm算法
            String secret = "JWT_SECRET_PLACEHOLDER";
            Algorithm algorithm = Algorithm.HMAC256(secret);
            // Besides the signature and issuer, the built verifier also rejects tokens whose exp
            // or nbf times make them invalid now. An expired or foreign token therefore returns
            // false instead of throwing.
            JWTVerifier verifier = JWT.require(algorithm).withIssuer("zxq").build();
            verifier.verify(token);
        } catch (Exception ex) {
            // Any failure, including a null or malformed token, is logged at info level and turned
            // into false.
            log.info("token:{}失效,需从新登陆,{}", token, ex.getMessage());
            pass = false;
        }
        return pass;
    }

    /**
     * 获取token的用户名
     */
    public static String drawJwtTokenUserName(String token){
        //密钥，用于校验签名
        String secret = "JWT_SECRET_PLACEHOLDER";
        // decode throws on a malformed token and verify throws on a bad signature. Expiry is not
        // checked here, so callers that need it call verifyJwtToken first.
        DecodedJWT jwt = JWT.decode(token);
        Algorithm.HMAC256(secret).verify(jwt);
        return jwt.getClaim("username").asString();
    }
}
