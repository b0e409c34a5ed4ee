/*
 * Exposes eight authentication routes through a table, built once per instance, that maps each
 * route path to a public method reflected from an AuthenticationProvider instance. The method's
 * parameter names and type names are stored beside it under the same path plus _AGRS and _TYPES.
 * Each invoke call hands the path, the wrapped parameters, that instance and the table to
 * ModuleDelegater, so every call shares the same instance and table.
 */
package com.solbeto.router.module;

import android.app.Activity;

import com.syvero.toonauth.authentication.provider.AuthenticationProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

final public class Mirror_toon_bjrealname implements IMirror {
    private final Object original;
    /**
     * Raw map whose values are either reflected Method objects (keys ending in _METHOD) or
     * comma-separated Strings (keys ending in _AGRS and _TYPES). For each path, the names in _AGRS
     * pair by position with the types in _TYPES and with the method's parameters, so editing one
     * of the three without the others breaks the match.
     */
    private final HashMap mapping;

    public Mirror_toon_bjrealname() throws Exception {
        // Class.newInstance needs an accessible no-argument constructor. A failure here propagates
        // out of this constructor, as does a getMethod below that finds no public method with
        // exactly the given parameter classes.
        original = AuthenticationProvider.class.newInstance();
        mapping = new HashMap();
        mapping.put("/bjrealnamegrade_METHOD",
                original.getClass().getMethod("openAuthenticationLevelPage", Activity.class));
        mapping.put("/bjrealnamegrade_AGRS", "activity");
        mapping.put("/bjrealnamegrade_TYPES", "android.app.Activity");
        mapping.put("/bjrealnametakephoto_METHOD",
                original.getClass().getMethod("openBJCameraActivity", Activity.class, String.class, int.class, int.class));
        mapping.put("/bjrealnametakephoto_AGRS", "activity,flagId,aspectX,aspectY");
        mapping.put("/bjrealnametakephoto_TYPES", "android.app.Activity,java.lang.String,int,int");
        mapping.put("/selectimage_METHOD",
                original.getClass().getMethod("openCheckPhoto", Activity.class, String.class, int.class, int.class, String.class));
        mapping.put("/selectimage_AGRS", "activity,flagId,aspectX,aspectY,filterMimeType");
        mapping.put("/selectimage_TYPES", "android.app.Activity,java.lang.String,int,int,java.lang.String");
        mapping.put("/authencertificatedvc_METHOD",
                original.getClass().getMethod("authenCertificatedVC", Activity.class));
        mapping.put("/authencertificatedvc_AGRS", "activity");
        mapping.put("/authencertificatedvc_TYPES", "android.app.Activity");
        mapping.put("/getauthtoonno_METHOD",
                original.getClass().getMethod("getAuthToonNo", Activity.class, int.class));
        mapping.put("/getauthtoonno_AGRS", "activity,requiredAuthLevel");
        mapping.put("/getauthtoonno_TYPES", "android.app.Activity,int");
        mapping.put("/getpersontoken_METHOD",
                original.getClass().getMethod("getPersonToken"));
        mapping.put("/getpersontoken_AGRS", "");
        mapping.put("/getpersontoken_TYPES", "");
        mapping.put("/fetchfaceimagedataexcutor_METHOD",
                original.getClass().getMethod("fetchFaceImageDataExcutor", Activity.class, String.class));
        mapping.put("/fetchfaceimagedataexcutor_AGRS", "activity,flagId");
        mapping.put("/fetchfaceimagedataexcutor_TYPES", "android.app.Activity,java.lang.String");
        mapping.put("/h5openauthenexcutor_METHOD",
                original.getClass().getMethod("h5OpenAuthenExcutor", Activity.class, String.class, int.class));
        mapping.put("/h5openauthenexcutor_AGRS", "activity,flagId,isAuthentication");
        mapping.put("/h5openauthenexcutor_TYPES", "android.app.Activity,java.lang.String,int");
    }

    @Override
    final public void invoke(String url, ParamsWrapper wrapper) throws Exception {
        ModuleDelegater.invoke(url, wrapper, original, mapping);
    }
}
