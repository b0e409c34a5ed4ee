/*
 * Provides two static helpers: hex encoding of byte arrays, and choice of a BusinessModel
 * implementation by key type.
 */
package cn.com.torromex.sdk.msk.util;

import android.content.Context;

import cn.com.torromex.sdk.msk.MskApiTool;
import cn.com.torromex.sdk.msk.enums.KeyType;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;

public class Global {
	
	/**
	 * Returns lowercase hex with two characters per byte, or null (not "") for a null or empty
	 * array. For example, {0x0A, (byte)0xFF} gives "0aff".
	 */
	public static String bytesToHexString(byte[] src) {
		String result = null;
		StringBuilder stringBuilder = new StringBuilder();
		if (src != null && src.length > 0) {  
			for (byte aSrc : src) {
				// The mask maps negative bytes into 0 to 255, so -1 becomes "ff" rather than
				// "ffffffff". Values below 16 get a leading '0'.
				int v = aSrc & 0xFF;
				String hv = Integer.toHexString(v);
				if (hv.length() < 2) {
					stringBuilder.append(0);
				}
				stringBuilder.append(hv);
			}
			result = stringBuilder.toString();
		}
		return result;
	}
	
	/**
	 * Switches on the enum constant's name. Both RSA sizes get the same RSA implementation, and
	 * SM2_256 or any other name gets SM2. MskApiTool.getConfig() is dereferenced here, so it must
	 * return a config before this call.
	 */
	public static BusinessModel getModel(KeyType keyType, Context context){
		BusinessModel businessModel;
		switch(keyType.name()){
		case "RSA_1024":
			businessModel = new BusinessModelRSAimpl(context,MskApiTool.getConfig().getCompanyId(),MskApiTool.getConfig().getCompanySecretKey());
			break;
		case "RSA_2048":
			businessModel = new BusinessModelRSAimpl(context,MskApiTool.getConfig().getCompanyId(),MskApiTool.getConfig().getCompanySecretKey());
			break;
		case "SM2_256":
			businessModel = new BusinessModelSM2impl(context,MskApiTool.getConfig().getCompanyId(),MskApiTool.getConfig().getCompanySecretKey());
			break;
        default:
            businessModel = new BusinessModelSM2impl(context,MskApiTool.getConfig().getCompanyId(),MskApiTool.getConfig().getCompanySecretKey());
		}
		return businessModel;
	}
}
