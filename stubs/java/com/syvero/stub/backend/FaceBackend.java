/*
 * Stand-in for the back end's face services (behind ToonServiceRxWrapper): the identity register with
 * each citizen's ID photo, the ID check that opens a face step, the face SDKs the server takes, and the
 * face comparison (a plain one: the same image matches) that raises a user's real-name level.
 */
package com.syvero.stub.backend;

import static com.syvero.stub.backend.AuthBackend.map;
import static com.syvero.stub.backend.AuthBackend.signedIn;

import com.syvero.stub.backend.AuthBackend.User;
import com.syvero.stub.backend.ToonBackend.Fail;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FaceBackend {
    public static final int FACE_MISMATCH = 3000003;

    /** The codes of the face SDKs the server takes, the one it prefers first. */
    public static final List<String> SDKS = new CopyOnWriteArrayList<>(Arrays.asList("cloudwalk"));

    /** An open face step: the ids the app sends back with the face, and the identity checked. */
    public static class Step {
        public final String autoId = UUID.randomUUID().toString();
        public final String validateId = UUID.randomUUID().toString();
        public final String verifyToken = UUID.randomUUID().toString();
        final String certNo;
        final String certName;
        final boolean change;

        Step(String certNo, String certName, boolean change) {
            this.certNo = certNo;
            this.certName = certName;
            this.change = change;
        }
    }

    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> PHOTOS = new ConcurrentHashMap<>();
    private static final Map<User, Step> STEPS = new ConcurrentHashMap<>();

    /** Puts a citizen with their ID photo into the identity register. */
    public static void addCitizen(String certNo, String certName, byte[] photo) {
        NAMES.put(certNo, certName);
        PHOTOS.put(certNo, photo);
    }

    /** The face step the user's last ID check opened, or null. */
    public static Step step(User user) {
        return STEPS.get(user);
    }

    static void install(ToonBackend backend) {
        backend.register("/member/app/np/getSdkList", r -> {
            signedIn(r.headers.get("persontoken"));
            return SDKS;
        });
        ToonBackend.Endpoint idCheck = r -> {
            User u = signedIn(r.headers.get("persontoken"));
            String certNo = r.field("certNo");
            if (certNo == null || r.field("certName") == null || !r.field("certName").equals(NAMES.get(certNo))) {
                throw new Fail(AuthBackend.BAD_REQUEST, "身份信息校验失败");
            }
            Step step = new Step(certNo, r.field("certName"), "1".equals(r.field("isChange")));
            STEPS.put(u, step);
            return map("autoId", step.autoId, "validateId", step.validateId, "verifyToken", step.verifyToken);
        };
        backend.register("/member/app/np/doIDCertificate", idCheck);
        backend.register("/member/app/np/checkCardInfo", idCheck);
        backend.register("/member/app/np/doFaceCertificate", r -> {
            User u = signedIn(r.headers.get("persontoken"));
            Step step = STEPS.get(u);
            if (step == null || !step.autoId.equals(r.field("autoId")) || !step.validateId.equals(r.field("validateId"))
                    || !step.verifyToken.equals(r.field("verifyToken")) || !SDKS.contains(r.field("supplierCode"))
                    || r.field("photo") == null) {
                throw new Fail(AuthBackend.BAD_REQUEST, "请先校验身份信息");
            }
            if (!Arrays.equals(PHOTOS.get(step.certNo), Base64.getDecoder().decode(r.field("photo")))) {
                throw new Fail(FACE_MISMATCH, "人脸比对不一致");
            }
            STEPS.remove(u);
            u.certNo = step.certNo;
            u.certName = step.certName;
            u.sex = step.certNo.charAt(16) % 2 == 1 ? "男" : "女"; // the 17th digit of an ID number: odd for a man
            u.certIdentyStatus = "1";
            u.certFaceStatus = "1";
            if (!step.change) {
                u.certLevel = "L1".equals(u.certLevel) ? "L2" : "L3";
            }
            return map("passwordFlag", u.password == null ? "0" : "1", "username", u.certName, "toonNo", u.toonNo,
                    "toonCard", u.ecards.isEmpty() ? null : u.ecards.get(0)[1], "cardFlag", u.ecards.isEmpty() ? "0" : "1");
        });
    }
}
