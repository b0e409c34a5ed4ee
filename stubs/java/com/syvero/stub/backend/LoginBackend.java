/*
 * Stand-in for the back end's sign-in service (behind BJLoginUtils): sends SMS codes (kept here,
 * where tests read them, not sent anywhere), checks them and passwords, signs up new numbers and
 * gives the user's person token (AuthBackend's users).
 */
package com.syvero.stub.backend;

import com.syvero.stub.backend.ToonBackend.Fail;
import com.syvero.stub.backend.ToonBackend.Request;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginBackend {
    public static final int WRONG_CODE = 105001;
    public static final int NOT_REGISTERED = 105002;
    public static final int WRONG_PASSWORD = 105003;
    public static final int BAD_MOBILE = 105004;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** teleCode + mobile to the code last sent there */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    static void install(ToonBackend backend) {
        backend.register("/user/sendVCode", r -> {
            checkMobile(r);
            CODES.put(r.field("teleCode") + r.field("mobile"), String.format("%06d", RANDOM.nextInt(1000000)));
            Map<String, Object> reply = new HashMap<>();
            reply.put("registered", AuthBackend.byMobile(r.field("mobile"), r.field("teleCode")) != null);
            return reply;
        });
        backend.register("/user/loginWithVCode", r -> {
            checkCode(r);
            AuthBackend.User user = AuthBackend.byMobile(r.field("mobile"), r.field("teleCode"));
            if (user == null) {
                throw new Fail(NOT_REGISTERED, "该手机号未注册");
            }
            return signIn(r, user);
        });
        backend.register("/user/registerWithVCode", r -> {
            checkCode(r);
            AuthBackend.User user = AuthBackend.byMobile(r.field("mobile"), r.field("teleCode"));
            return signIn(r, user != null ? user : AuthBackend.addUser(String.valueOf(1 + RANDOM.nextInt(Integer.MAX_VALUE - 1)),
                    r.field("mobile"), r.field("teleCode")));
        });
        backend.register("/user/loginWithPassword", r -> {
            checkMobile(r);
            AuthBackend.User user = AuthBackend.byMobile(r.field("mobile"), r.field("teleCode"));
            if (user == null || user.password == null || !user.password.equals(r.field("password"))) {
                throw new Fail(WRONG_PASSWORD, "手机号或密码错误");
            }
            return signIn(r, user);
        });
    }

    /** The code last sent to a number, as its phone would show it; null when none is pending. */
    public static String sentCode(String teleCode, String mobile) {
        return CODES.get(teleCode + mobile);
    }

    /** A number that no code can be sent to (empty, or not a mobile number) is refused. */
    private static void checkMobile(Request r) throws Fail {
        if (r.field("mobile") == null || !r.field("mobile").matches("1\\d{10}")) {
            throw new Fail(BAD_MOBILE, "请输入正确的手机号");
        }
    }

    private static void checkCode(Request r) throws Fail {
        String code = CODES.get(r.field("teleCode") + r.field("mobile"));
        if (code == null || !code.equals(r.field("checkCode"))) {
            throw new Fail(WRONG_CODE, "验证码错误");
        }
    }

    /** Uses up the code and answers the user with their person token. */
    private static Map<String, Object> signIn(Request r, AuthBackend.User user) {
        CODES.remove(r.field("teleCode") + r.field("mobile"));
        Map<String, Object> reply = new HashMap<>();
        reply.put("userId", user.userId);
        reply.put("mobile", user.mobile);
        reply.put("personToken", user.personToken);
        reply.put("loginProtectStatus", user.loginProtectStatus);
        reply.put("passwordFlag", user.password == null ? "0" : "1");
        return reply;
    }
}
