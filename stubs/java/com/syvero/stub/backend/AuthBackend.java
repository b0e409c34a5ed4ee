/*
 * Stand-in for the back end's user and real-name services (behind ToonServiceRxWrapper): the users
 * with their person tokens, real-name level and steps, e-cards, login password and protection, the
 * e-card service's cipher of a toon number, and the bank-card step that raises L2 to L3.
 */
package com.syvero.stub.backend;

import com.syvero.stub.backend.ToonBackend.Fail;
import com.syvero.stub.backend.ToonBackend.Request;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class AuthBackend {
    public static final int NOT_SIGNED_IN = 100001;
    public static final int WRONG_PASSWORD = 104100;
    public static final int PASSWORD_LOCKED = 104101;
    public static final int BAD_REQUEST = 104102;
    private static final int PASSWORD_TRIES = 5;

    /** A user: identity, real-name level and steps ("1" done), e-cards, login settings. */
    public static class User {
        public final String userId;
        public final String mobile;
        public final String teleCode;
        public final String personToken = UUID.randomUUID().toString();
        public String certLevel = "L1";
        public String certName;
        public String certNo;
        public String sex;
        public String toonNo;
        public String certIdentyStatus = "0";
        public String certFaceStatus = "0";
        public String certBankCardStatus = "0";
        /** SHA-256 hex of the password, as the app sends it; null when none is set. */
        public String password;
        public String loginProtectStatus = "0";
        /** Name and Base64 icon of each e-card. */
        public final List<String[]> ecards = new ArrayList<>();
        /** The last SMS sent to the bank card's phone. */
        public String lastSms;
        int passwordFailures;
        String bankValidateId;
        String bankSmsCode;

        User(String userId, String mobile, String teleCode) {
            this.userId = userId;
            this.mobile = mobile;
            this.teleCode = teleCode;
            this.toonNo = "T" + userId;
        }
    }

    static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static SecretKey sCipherKey;

    public static User addUser(String userId, String mobile, String teleCode) {
        User user = new User(userId, mobile, teleCode);
        USERS.put(userId, user);
        return user;
    }

    static void install(ToonBackend backend) {
        try {
            sCipherKey = KeyGenerator.getInstance("AES").generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        backend.register("/member/app/np/getUserCertInfo", r -> {
            User u = signedIn(r.headers.get("persontoken"));
            return map("certLevel", u.certLevel, "toonNo", u.toonNo, "certName", u.certName, "sex", u.sex);
        });
        backend.register("/member/app/np/getUserCertStatus", r -> {
            User u = signedIn(r.headers.get("persontoken"));
            return map("certLevel", u.certLevel, "certIdentyStatus", u.certIdentyStatus,
                    "certFaceStatus", u.certFaceStatus, "certBankCardStatus", u.certBankCardStatus);
        });
        backend.register("/user/generateCypherTextForBJToon", r -> cipher(r.query.get("appId"), r.query.get("toonNo")));
        backend.register("/native/ecard/queryEcardIcons", r -> {
            User u = cardHolder(r.query.get("personToken"), decipher(r.query.get("toonCode")));
            List<Map<String, Object>> icons = new ArrayList<>();
            for (String[] card : u.ecards) {
                icons.add(map("cardName", card[0], "cardIcon", card[1]));
            }
            return map("ecardIconsInfoList", icons);
        });
        backend.register("/cert/getSocialOneCardPic", r -> {
            User u = cardHolder(r.field("personToken"), r.field("toonNo"));
            return u.ecards.isEmpty() ? map("noteText", "暂未领取电子卡证")
                    : map("noteText", "已领取" + u.ecards.get(0)[0], "cardPic", u.ecards.get(0)[1]);
        });
        backend.register("/user/checkPasswordAfterLogin", AuthBackend::checkPassword);
        backend.register("/user/setLoginProtectStatus", r -> {
            User u = byId(r.field("userId"));
            String status = r.field("loginProtectStatus");
            if (!"0".equals(status) && !"1".equals(status)) {
                throw new Fail(BAD_REQUEST, "参数错误");
            }
            u.loginProtectStatus = status;
            return map("loginProtectStatus", status);
        });
        backend.register("/user/setPassword", r -> {
            User u = byId(r.field("userId"));
            if (u.password != null && !u.password.equals(r.field("oldPassword"))) {
                throw new Fail(WRONG_PASSWORD, "原密码错误");
            }
            if (r.field("password") == null || r.field("password").isEmpty()) {
                throw new Fail(BAD_REQUEST, "参数错误");
            }
            u.password = r.field("password");
            return map();
        });
        installBank(backend);
    }

    private static void installBank(ToonBackend backend) {
        backend.register("/member/app/np/checkBankInfo", r -> {
            User u = signedIn(r.headers.get("persontoken"));
            if ("L1".equals(u.certLevel)) {
                throw new Fail(BAD_REQUEST, "请先完成初级实名认证");
            }
            String card = r.field("bankCardNo");
            String mobile = r.field("bankMobile");
            if (!u.certName.equals(r.field("certName")) || !u.certNo.equals(r.field("certNo"))
                    || card == null || !luhn(card) || mobile == null || !mobile.matches("1\\d{10}")) {
                throw new Fail(BAD_REQUEST, "银行卡信息校验失败");
            }
            u.bankValidateId = UUID.randomUUID().toString();
            u.bankSmsCode = null;
            return map("validateId", u.bankValidateId);
        });
        backend.register("/member/app/np/sendSmsCodeToBankMobile", r -> {
            User u = bankStep(r);
            u.bankSmsCode = String.format("%06d", RANDOM.nextInt(1000000));
            u.lastSms = "您的验证码是" + u.bankSmsCode;
            return map("certLevel", u.certLevel);
        });
        backend.register("/member/app/np/doBankCertificate", r -> {
            User u = bankStep(r);
            if (u.bankSmsCode == null || !u.bankSmsCode.equals(r.field("smsCode"))) {
                throw new Fail(BAD_REQUEST, "验证码错误");
            }
            u.bankValidateId = null;
            u.certBankCardStatus = "1";
            u.certLevel = "L3";
            return map("certLevel", u.certLevel);
        });
    }

    private static User bankStep(Request r) throws Fail {
        User u = signedIn(r.headers.get("persontoken"));
        if (u.bankValidateId == null || !u.bankValidateId.equals(r.field("validateId"))) {
            throw new Fail(BAD_REQUEST, "请先校验银行卡信息");
        }
        return u;
    }

    private static Object checkPassword(Request r) throws Fail {
        User found = null;
        for (User u : USERS.values()) {
            if (u.mobile.equals(r.field("mobile")) && u.teleCode.equals(r.field("teleCode"))) {
                found = u;
            }
        }
        if (found == null) {
            throw new Fail(NOT_SIGNED_IN, "用户不存在");
        }
        synchronized (found) {
            if (found.passwordFailures >= PASSWORD_TRIES) {
                throw new Fail(PASSWORD_LOCKED, "密码错误次数过多，请稍后再试");
            }
            if (found.password == null || !found.password.equals(r.field("mobileVerfiyCode"))) {
                found.passwordFailures++;
                throw found.passwordFailures >= PASSWORD_TRIES
                        ? new Fail(PASSWORD_LOCKED, "密码错误次数过多，请稍后再试") : new Fail(WRONG_PASSWORD, "密码错误");
            }
            found.passwordFailures = 0;
        }
        return map("booleanValue", true);
    }

    static User signedIn(String personToken) throws Fail {
        for (User u : USERS.values()) {
            if (u.personToken.equals(personToken)) {
                return u;
            }
        }
        throw new Fail(NOT_SIGNED_IN, "请重新登录");
    }

    /** The user of a phone number, or null. */
    public static User byMobile(String mobile, String teleCode) {
        for (User u : USERS.values()) {
            if (u.mobile.equals(mobile) && u.teleCode.equals(teleCode)) {
                return u;
            }
        }
        return null;
    }

    private static User byId(String userId) throws Fail {
        User u = userId == null ? null : USERS.get(userId);
        if (u == null) {
            throw new Fail(NOT_SIGNED_IN, "用户不存在");
        }
        return u;
    }

    /** The signed-in user when the toon number is theirs. */
    private static User cardHolder(String personToken, String toonNo) throws Fail {
        User u = signedIn(personToken);
        if (u.toonNo == null || !u.toonNo.equals(toonNo)) {
            throw new Fail(BAD_REQUEST, "通号与用户不符");
        }
        return u;
    }

    /** The toon number sealed for an app: appId:Base64(IV, AES-GCM of the number for appId). */
    private static String cipher(String appId, String toonNo) throws Exception {
        if (appId == null || toonNo == null) {
            throw new Fail(BAD_REQUEST, "参数错误");
        }
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, sCipherKey, new GCMParameterSpec(128, iv));
        aes.updateAAD(appId.getBytes(StandardCharsets.UTF_8));
        byte[] sealed = aes.doFinal(toonNo.getBytes(StandardCharsets.UTF_8));
        byte[] text = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, text, iv.length, sealed.length);
        return appId + ":" + Base64.getEncoder().encodeToString(text);
    }

    private static String decipher(String toonCode) throws Fail {
        try {
            int colon = toonCode.lastIndexOf(':');
            byte[] text = Base64.getDecoder().decode(toonCode.substring(colon + 1));
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, sCipherKey, new GCMParameterSpec(128, text, 0, 12));
            aes.updateAAD(toonCode.substring(0, colon).getBytes(StandardCharsets.UTF_8));
            return new String(aes.doFinal(text, 12, text.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new Fail(BAD_REQUEST, "通号密文无效");
        }
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
