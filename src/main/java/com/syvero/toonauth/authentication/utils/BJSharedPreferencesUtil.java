/*
 * Singleton over a private preferences file that stores Serializable objects as Base64 strings and
 * reads the person token of the logged-in user. getInstance must run before any other member,
 * because it also fills the static preferences and editor that every method uses. The token is
 * stored per user: its key is LOGIN_PERSON_TOKEN with the stored user id appended.
 */
package com.syvero.toonauth.authentication.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.syvero.toon.common.utils.AppContextUtils;
import com.syvero.toon.common.utils.Base64;
import com.syvero.toon.common.utils.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class BJSharedPreferencesUtil {

    private static final String SH_DATA_NAME = "toon_user_data";
    private static SharedPreferences saveInfo;
    /**
     * Shared by every writer and created once in getInstance; each setObject commits through this
     * single editor.
     */
    private static SharedPreferences.Editor saveEditor;
    private static final String LOGIN_USERID = "userId";
    private static final String LOGIN_PERSON_TOKEN = "LOGIN_PERSON_TOKEN";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static BJSharedPreferencesUtil uniqueInstance = null;

    //私有化类的构造方法，不允许外部直接创建对象
    private BJSharedPreferencesUtil() {
    }

    //提供一个静态的方法，创建唯一的实例
    public static BJSharedPreferencesUtil getInstance() {
        if (uniqueInstance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new BJSharedPreferencesUtil();
                    // The preferences and editor are created under the same lock as the instance,
                    // so a caller never sees the instance without them.
                    saveInfo = AppContextUtils.getAppContext().getSharedPreferences(SH_DATA_NAME, Activity.MODE_PRIVATE);
                    saveEditor = saveInfo.edit();
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * 存储自定义类
     */
    public boolean setObject(String key, Object object) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(baos);
            // The object must be Serializable; otherwise writeObject throws
            // NotSerializableException, an IOException, and false is returned.
            out.writeObject(object);
            String objectVal = Base64.encode(baos.toByteArray());
            saveEditor.putString(key, objectVal);
            // commit writes synchronously and its result is passed back as success or failure.
            return saveEditor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                baos.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取保存的自定义类
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, Class<T> cls) {
        Object obj = null;

        // A missing key, or any failure while decoding or deserializing, leaves obj null, so null
        // is returned.
        if (saveInfo.contains(key)) {
            String objectVal = saveInfo.getString(key, null);
            byte[] buffer = Base64.decode(objectVal);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    bais.close();
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The cast is unchecked, so a stored object of another type surfaces as ClassCastException
        // where the caller assigns the result.
        return (T) obj;
    }

    /**
     * @return:String
     * @description:获取当前personToken
     */
    public synchronized String getPersonToken() {
        // With no stored user id, string concatenation turns the null into the text "null", giving
        // the key "LOGIN_PERSON_TOKENnull"; an absent token yields "".
        String temp = saveInfo.getString(LOGIN_PERSON_TOKEN + getUserId(), "");
        Log.e("Samsara:", "sp getPersonToken:" + getUserId());
        return temp;
    }

    /**
     * 获取当前登录用户id
     */
    public String getUserId() {
        // Both a missing and an empty stored id come back as null, so callers never receive an
        // empty string.
        return (!TextUtils.isEmpty(saveInfo.getString(LOGIN_USERID, null)) ? saveInfo.getString(LOGIN_USERID, null) : null);
    }
}
