/*
 * Parses an '&'-separated key=value string into the parts of an envelope. Each value is
 * URL-decoded. The private key, seal and IV are then Base64-decoded to bytes, while the cipher and
 * key id stay strings. Unrecognised items are ignored, and any key that is absent leaves its field
 * null.
 */
package cn.com.torromex.sdk.msk.module;

import android.util.Base64;

import java.net.URLDecoder;

public class DigitalEnvelope {
    private byte[] encPriKey;
    private byte[] userSeal;
    private String userCipher;
    private byte[] userIV;
    private String keyId;

    public DigitalEnvelope(String digitalEnvelope) {
        String[] envelopes = digitalEnvelope.split("&");
        for (String it:envelopes) {
            // Takes the text after the first '='. If there is no '=', indexOf gives -1, so +1
            // gives 0 and the whole item is kept.
            String tmp = it.substring(it.indexOf("=")+1, it.length());
            if (it.indexOf("encPrivateKeyUser=")==0) {
                encPriKey = Base64.decode(URLDecoder.decode(tmp), Base64.NO_WRAP);
            }else if (it.indexOf("userSeal=")==0) {
                userSeal = Base64.decode(URLDecoder.decode(tmp), Base64.NO_WRAP);
            }else if (it.indexOf("userCipher")==0) {
                userCipher = URLDecoder.decode(tmp);
            }else if (it.indexOf("userIV")==0){
                userIV = Base64.decode(URLDecoder.decode(tmp), Base64.NO_WRAP);
            }else if (it.indexOf("KEY_ID")==0){
                keyId = URLDecoder.decode(tmp);
            }
        }
    }

    public byte[] getUserSeal() {
        return userSeal;
    }

    public byte[] getEncPriKey() {
        return encPriKey;
    }

    public String getUserCipher() {
        return userCipher;
    }

    public byte[] getUserIV() {
        return userIV;
    }

	public String getKeyId() {
		return keyId;
	}
}
