/*
 * Maps twelve certificate and key routes onto public methods of one MobileShieldProvider built in
 * the constructor. For each route the table holds the reflected method under path_METHOD, the
 * parameter names under path_AGRS and the matching type names under path_TYPES. Every method takes
 * an Activity, flagId and userFlag first, and all further parameters are Strings except
 * getKeyAlive's trailing int. invoke forwards the path, the wrapped parameters, the provider and
 * the table to ModuleDelegater.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.syvero.bjt.biz.ca.provider.MobileShieldProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

final public class Mirror_toon_mobileshield implements IMirror {
    private final Object original;
    /**
     * Mixes Method values and String values in one raw map, keyed by route path plus a suffix; the
     * three entries of a route must describe the same parameter list.
     */
    private final HashMap mapping;

    public Mirror_toon_mobileshield() throws Exception {
        // Needs an accessible no-argument constructor. Any exception from it, or from a getMethod
        // below whose parameter classes no longer match a public method, aborts construction.
        original = MobileShieldProvider.class.newInstance();
        mapping = new HashMap();
        // Six Strings follow the Activity, so the _AGRS list has seven names; getMethod must be
        // given exactly these parameter classes or it throws NoSuchMethodException.
        mapping.put("/regist_METHOD",
                original.getClass().getMethod("regist", Activity.class, String.class, String.class, String.class, String.class, String.class, String.class));
        mapping.put("/regist_AGRS", "activity,flagId,userFlag,password,comname,phone,email");
        mapping.put("/regist_TYPES", "android.app.Activity,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String");
        mapping.put("/getcert_METHOD",
                original.getClass().getMethod("getCert", Activity.class, String.class, String.class));
        mapping.put("/getcert_AGRS", "activity,flagId,userFlag");
        mapping.put("/getcert_TYPES", "android.app.Activity,java.lang.String,java.lang.String");
        // applyCertSM2 takes the Activity plus thirteen Strings. The fourteen names in its _AGRS
        // entry, including the short ones CN, STREET, L, ST, O and OU, line up one for one with
        // those parameters, and the _TYPES entry lists java.lang.String thirteen times after
        // android.app.Activity.
        mapping.put("/applycertsm2_METHOD",
                original.getClass().getMethod("applyCertSM2", Activity.class, String.class, String.class, String.class, String.class,
                        String.class, String.class, String.class, String.class, String.class, String.class, String.class,
                        String.class, String.class));
        mapping.put("/applycertsm2_AGRS", "activity,flagId,userFlag,pin,CN,STREET,L,ST,O,OU,paperNo,commonName,phoneNumber,organizationalName");
        mapping.put("/applycertsm2_TYPES", "android.app.Activity,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String");
        mapping.put("/certencrypt_METHOD",
                original.getClass().getMethod("certEncrypt", Activity.class, String.class, String.class, String.class, String.class));
        mapping.put("/certencrypt_AGRS", "activity,flagId,userFlag,certBase64,content");
        mapping.put("/certencrypt_TYPES", "android.app.Activity,java.lang.String,java.lang.String,java.lang.String,java.lang.String");
        mapping.put("/certdecode_METHOD",
                original.getClass().getMethod("certDecode", Activity.class, String.class, String.class, String.class, String.class));
        mapping.put("/certdecode_AGRS", "activity,flagId,userFlag,pin,base64Data");
        mapping.put("/certdecode_TYPES", "android.app.Activity,java.lang.String,java.lang.String,java.lang.String,java.lang.String");
        mapping.put("/prikeyencrypt_METHOD",
                original.getClass().getMethod("priKeyEncrypt", Activity.class, String.class, String.class, String.class));
        mapping.put("/prikeyencrypt_AGRS", "activity,flagId,userFlag,content");
        mapping.put("/prikeyencrypt_TYPES", "android.app.Activity,java.lang.String,java.lang.String,java.lang.String");
        mapping.put("/prikeydecode_METHOD",
                original.getClass().getMethod("priKeyDecode", Activity.class, String.class, String.class, String.class, String.class));
        mapping.put("/prikeydecode_AGRS", "activity,flagId,userFlag,pin,base64Data");
        mapping.put("/prikeydecode_TYPES", "android.app.Activity,java.lang.String,java.lang.String,java.lang.String,java.lang.String");
        // sign and signpkcs7 declare identical parameter lists and differ only in the reflected
        // method.
        mapping.put("/sign_METHOD",
                original.getClass().getMethod("sign", Activity.class, String.class, String.class, String.class, String.class));
        mapping.put("/sign_AGRS", "activity,flagId,userFlag,pin,content");
        mapping.put("/sign_TYPES", "android.app.Activity,java.lang.String,java.lang.String,java.lang.String,java.lang.String");
        mapping.put("/signpkcs7_METHOD",
                original.getClass().getMethod("signPkcs7", Activity.class, String.class, String.class, String.class, String.class));
        mapping.put("/signpkcs7_AGRS", "activity,flagId,userFlag,pin,content");
        mapping.put("/signpkcs7_TYPES", "android.app.Activity,java.lang.String,java.lang.String,java.lang.String,java.lang.String");
        // The only route in this table with a primitive parameter. int.class and the type name
        // int, rather than java.lang.Integer, must both agree with the provider's signature.
        mapping.put("/getkeyalive_METHOD",
                original.getClass().getMethod("getKeyAlive", Activity.class, String.class, String.class, int.class));
        mapping.put("/getkeyalive_AGRS", "activity,flagId,userFlag,keyLength");
        mapping.put("/getkeyalive_TYPES", "android.app.Activity,java.lang.String,java.lang.String,int");
        mapping.put("/changepin_METHOD",
                original.getClass().getMethod("changePin", Activity.class, String.class, String.class, String.class, String.class));
        mapping.put("/changepin_AGRS", "activity,flagId,userFlag,pin,newPin");
        mapping.put("/changepin_TYPES", "android.app.Activity,java.lang.String,java.lang.String,java.lang.String,java.lang.String");
        mapping.put("/canregisteruser_METHOD",
                original.getClass().getMethod("canRegisterUser", Activity.class, String.class, String.class));
        mapping.put("/canregisteruser_AGRS", "activity,flagId,userFlag");
        mapping.put("/canregisteruser_TYPES", "android.app.Activity,java.lang.String,java.lang.String");
    }

    @Override
    final public void invoke(String url, ParamsWrapper wrapper) throws Exception {
        ModuleDelegater.invoke(url, wrapper, original, mapping);
    }
}
