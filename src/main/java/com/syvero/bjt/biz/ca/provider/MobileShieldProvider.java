package com.syvero.bjt.biz.ca.provider;

import android.app.Activity;

import cn.com.torromex.sdk.msk.CallBack;
import cn.com.torromex.sdk.msk.MskApiTool;
import cn.com.torromex.sdk.msk.enums.CertType;
import cn.com.torromex.sdk.msk.enums.KeyType;
import cn.com.torromex.sdk.msk.enums.PaperType;
import cn.com.torromex.sdk.msk.module.ApplyCertModle;
import cn.com.torromex.sdk.msk.module.DnInfo;
import cn.com.torromex.sdk.msk.module.ErrorInfo;
import cn.com.torromex.sdk.msk.module.UserCertsModle;
import cn.com.torromex.sdk.msk.util.Global;

import com.syvero.toon.mwap.browserhttpserver.server.LocalServer;
import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.interfaces.IRouter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;

@RouterModule(host = "mobileshield", scheme = "toon")
public class MobileShieldProvider implements IRouter {

    /**
     * password, comname, phone and email go to the SDK unchanged. The reply is
     * {"result":{"aBoolean":value}}, and the page gets nothing until the SDK calls back.
     */
    @RouterPath(value = "/regist")
    public void regist(final Activity activity, final String flagId, String userFlag,
                       String password, String comname, String phone, String email) {
        MskApiTool.getApi().regist(userFlag, activity, password, comname, phone, email, new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("aBoolean", aBoolean);
                sendDataToH5(flagId, generateJsonByMap(maps));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                returnError(flagId, errorInfo);
            }
        });
    }

    @RouterPath(value = "/getCert")
    public void getCert(final Activity activity, final String flagId, String userFlag) {
        MskApiTool.getApi().getCert(userFlag, activity, new CallBack<UserCertsModle>() {
            @Override
            public void onSuccess(UserCertsModle userCertsModle) {
                // Both certificates are nested under result. A null certificate drops its key,
                // because org.json put with a null value removes the mapping.
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("encCert", userCertsModle.getEncCert());
                maps.put("signCert", userCertsModle.getSignCert());
                sendDataToH5(flagId, generateJsonByMap(maps));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                returnError(flagId, errorInfo);
            }
        });
    }

    @RouterPath(value = "/applyCertSM2")
    public void applyCertSM2(final Activity activity, final String flagId,
                             String userFlag, String pin, String CN, String STREET,
                             String L, String ST, String O, String OU, String paperNo, String commonName,
                             String phoneNumber, String organizationalName) {
        // Builds the certificate subject with country C fixed to "CN"; the other fields come
        // straight from the caller, with no null or empty checks here.
        DnInfo dnInfo = new DnInfo();
        dnInfo.setCN(CN);
        dnInfo.setL(L);
        dnInfo.setST(ST);
        dnInfo.setO(O);
        dnInfo.setOU(OU);
        dnInfo.setC("CN");
        dnInfo.setSTREET(STREET);

        // The request always asks for a single certificate with an ID-card paper type; paperNo,
        // commonName, phone and organization are passed through as given.
        ApplyCertModle certModle = new ApplyCertModle();
        certModle.setCertType(CertType.SINGLE_CERT);
        certModle.setPaperType(PaperType.ID_CARD);
        certModle.setPaperNo(paperNo);
        certModle.setCommonName(commonName);
        certModle.setPhoneNumber(phoneNumber);
        certModle.setOrganizationalName(organizationalName);
        // pin is sent alongside the subject and the request, and the reply has the same aBoolean
        // shape as regist.
        MskApiTool.getApi().applyCertSM2(userFlag, activity, dnInfo, pin, certModle, new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("aBoolean", aBoolean);
                sendDataToH5(flagId, generateJsonByMap(maps));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                returnError(flagId, errorInfo);
            }
        });
    }

    @RouterPath(value = "/certEncrypt")
    public void certEncrypt(final Activity activity, final String flagId,
                            String userFlag, String certBase64, String content) {
        // A null content encrypts zero bytes rather than throwing; see getContentBytes.
        byte[] data = getContentBytes(content);
        MskApiTool.getApi().certEncrypt(userFlag, activity, KeyType.SM2_256, certBase64, data, new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("s", s);
                sendDataToH5(flagId, generateJsonByMap(maps));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                returnError(flagId, errorInfo);
            }
        });
    }

    @RouterPath(value = "/certDecode")
    public void certDecode(final Activity activity, final String flagId,
                           String userFlag, String pin, String base64Data) {
        // base64Data is passed as text without local decoding, and the SDK's string result comes
        // back as result.s.
        MskApiTool.getApi().certDecode(userFlag, activity, KeyType.SM2_256, pin, base64Data, new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("s", s);
                sendDataToH5(flagId, generateJsonByMap(maps));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                returnError(flagId, errorInfo);
            }
        });
    }

    @RouterPath(value = "/priKeyEncrypt")
    public void priKeyEncrypt(final Activity activity, final String flagId,
                              String userFlag, String content) {
        byte[] data = getContentBytes(content);
        // No certificate or pin is passed here, only userFlag, the key type and the content bytes.
        MskApiTool.getApi().priKeyEncrypt(userFlag, activity, KeyType.SM2_256, data, new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("s", s);
                sendDataToH5(flagId, generateJsonByMap(maps));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                returnError(flagId, errorInfo);
            }
        });
    }

    @RouterPath(value = "/priKeyDecode")
    public void priKeyDecode(final Activity activity, final String flagId, String userFlag,
                             String pin, String base64Data) {
        MskApiTool.getApi().priKeyDecode(userFlag, activity, KeyType.SM2_256, pin, base64Data, new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("s", s);
                sendDataToH5(flagId, generateJsonByMap(maps));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                returnError(flagId, errorInfo);
            }
        });
    }

    @RouterPath(value = "/sign")
    public void sign(final Activity activity, final String flagId,
                     String userFlag, String pin, String content) {
        byte[] data = getContentBytes(content);
        // sign and signPkcs7 take the same arguments and give the same reply shape; they differ
        // only in which SDK method produces s.
        MskApiTool.getApi().sign(userFlag, activity, KeyType.SM2_256, pin, data, new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("s", s);
                sendDataToH5(flagId, generateJsonByMap(maps));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                returnError(flagId, errorInfo);
            }
        });
    }

    @RouterPath(value = "/signPkcs7")
    public void signPkcs7(final Activity activity, final String flagId,
                          String userFlag, String pin, String content) {
        // Content is converted the same way as in sign, so a null content also yields an empty
        // byte array here.
        byte[] data = getContentBytes(content);
        MskApiTool.getApi().signPkcs7(userFlag, activity, KeyType.SM2_256, pin, data, new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("s", s);
                sendDataToH5(flagId, generateJsonByMap(maps));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                returnError(flagId, errorInfo);
            }
        });
    }

    /**
     * keyLength is passed to keyExist ahead of userFlag, and the listener's success string is
     * returned as result.s.
     */
    @RouterPath(value = "/getKeyAlive")
    public void getKeyAlive(final Activity activity, final String flagId, String userFlag, int keyLength) {
        // This route goes through Global's model directly, not MskApiTool.
        Global.getModel(KeyType.SM2_256, activity).keyExist(keyLength, userFlag, new BaseListener() {
            @Override
            public void onSuccess(String s) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("s", s);
                sendDataToH5(flagId, generateJsonByMap(maps));
            }

            // BaseListener reports errors as a plain string, so the string is copied into both the
            // info and description of a new ErrorInfo, letting returnError send the usual error
            // shape.
            @Override
            public void onError(String s) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setDescription(s);
                errorInfo.setErrorInfo(s);
                returnError(flagId, errorInfo);
            }
        });
    }

    @RouterPath(value = "/changePin")
    public void changePin(final Activity activity, final String flagId,
                          String userFlag, String pin, String newPin) {
        // The old and new pin both go to the SDK unchecked; the reply is result.s.
        MskApiTool.getApi().changePin(userFlag, activity, KeyType.SM2_256, pin, newPin, new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("s", s);
                sendDataToH5(flagId, generateJsonByMap(maps));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                returnError(flagId, errorInfo);
            }
        });
    }

    @RouterPath(value = "/canRegisterUser")
    public void canRegisterUser(final Activity activity, final String flagId, String userFlag) {
        // Only userFlag and the activity are passed; the SDK's string answer is returned as
        // result.s.
        MskApiTool.getApi().canRegisterUser(userFlag, activity, new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("s", s);
                sendDataToH5(flagId, generateJsonByMap(maps));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                returnError(flagId, errorInfo);
            }
        });
    }

    /**
     * Single exit for every reply. flagId is passed through unchanged, which ties each reply to
     * the request that carried it.
     */
    public void sendDataToH5(String flagId, JSONObject param) {
        LocalServer.getInstance().send(flagId, param);
    }

    /**
     * Null becomes an empty string, so SDK calls get a zero-length array instead of a
     * NullPointerException. getBytes() uses the platform default charset; for example, "ab" gives
     * two bytes.
     */
    private byte[] getContentBytes(String content) {
        if (content == null) {
            content = "";
        }
        return content.getBytes();
    }

    public void returnError(String flagId, ErrorInfo errorInfo) {
        // Error replies are flat rather than nested under result. Example: code 5 with null info
        // and description "x" gives {"code":5,"description":"x"}, because put with null drops the
        // key.
        int code = errorInfo.getErrorCode();
        String info = errorInfo.getErrorInfo();
        String des = errorInfo.getDescription();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("info", info);
            jsonObject.put("description", des);
        } catch (JSONException e) {
            // A JSONException stops the remaining puts, but the partly filled object is still
            // sent.
            e.printStackTrace();
        }

        sendDataToH5(flagId, jsonObject);
    }

    /**
     * 将map对象转换成json格式的对象
     *
     * @param maps 传入map
     * @return json对象
     */
    public JSONObject generateJsonByMap(Map<String, Object> maps) {
        // Example: {"s":"abc"} yields {"result":{"s":"abc"}}, and {"aBoolean":null} yields
        // {"result":{}} because a null value is dropped.
        JSONObject jsonObject = new JSONObject();
        JSONObject result = new JSONObject();

        Iterator<Map.Entry<String, Object>> iterator = maps.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object valueObj = entry.getValue();

            // A failing entry is logged and skipped, so the other entries still reach result.
            try {
                result.put(key, valueObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            // putOpt skips null names or values, but result is never null here, so the outer
            // object always has a result key.
            jsonObject.putOpt("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
