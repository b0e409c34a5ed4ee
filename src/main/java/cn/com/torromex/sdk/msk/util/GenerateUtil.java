/*
 * Provides key generation entry points by algorithm. Only the SM2 variant does any work: it builds
 * a BusinessModelSM2impl from the company id and secret in MskApiTool's config, then delegates to
 * its generateKey. Both RSA variants throw a RuntimeException immediately.
 */
package cn.com.torromex.sdk.msk.util;

import android.content.Context;
import android.util.Log;

import cn.com.torromex.sdk.msk.MskApiTool;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;

public class GenerateUtil {
    
	public static void generateRsa1024Key(Context context, String userToken, String tokenKey, String dn, BaseListener listener) {
		throw new RuntimeException("暂时不支持");
	}

	public static void generateRsa2048Key(Context context, String userToken, String tokenKey, String dn, BaseListener listener) {
		throw new RuntimeException("暂时不支持");
	}
	
	public static void generateSm2Key(Context context, String userToken, String tokenKey, String dn, BaseListener listener){
		BusinessModelSM2impl sm2impl = new BusinessModelSM2impl(context,MskApiTool.getConfig().getCompanyId(),MskApiTool.getConfig().getCompanySecretKey());
		// An exception thrown synchronously by generateKey is logged and passed to
		// listener.onError as its message, so the caller sees the failure through the listener
		// rather than as a thrown exception.
		try {
			sm2impl.generateKey(0, userToken, tokenKey, dn, listener);
		} catch (Exception e) {
			Log.e("generateSm2Key", "sm2impl.generateKey 异常",e);
			listener.onError(e.getMessage());
		}
	}
}
