/*
 * Runs an SM2 client on the device that splits each private-key operation between native code,
 * local storage and a remote service. Signing, CSR signing and decryption each combine a secret
 * recovered from local storage with values the server returns, using native routines. Public
 * methods throw on missing arguments through Lombok's SneakyThrows, then derive two SM3 digests
 * from the password and the user DN: the first is sent to the server, and the first 16 characters
 * of the second are the key for the locally encrypted secret. Server callbacks post what 100
 * (success) or 101 (error) messages to Handlers bound to the caller's listener. Those three
 * handler fields are shared by every call on the instance. registerDevice is the only method here
 * that stores the public key and secret that later calls load.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;

import smcrypto.core.sm2.asn1.Pkcs7Parser;
import smcrypto.core.sm2.asn1.Sm2Certificate;
import smcrypto.core.sm2.asn1.Sm2PublicKey;
import smcrypto.core.sm2.engine.Sm2Cipher;
import smcrypto.core.sm2.engine.Sm2CipherParams;
import smcrypto.core.sm2.pkcs.CsrBuilder;
import smcrypto.core.sm2.pkcs.Pkcs7Signer;
import smcrypto.core.sm2.util.BigUtils;

import quatetix.saas.mobileshield.sdk.SdkException;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.CryptoUtils;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchItemListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.Callback;
import quatetix.saas.mobileshield.sdk.business.request.RequestSender;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;

/**
 * Each public method either completes synchronously through the listener or starts one server
 * request and binds a handler that receives its outcome; no method blocks waiting for the server.
 */
public class RequestMethodSM2 {
	/**
	 * Used for storage access, for reading the Android ID and as the weakly held target of every
	 * handler.
	 */
	private Context context;

	public RequestMethodSM2(Context context) {
		this.context = context;
	}

	/**
	 * Routes single-result outcomes to a BaseListener. It is built with Handler's no-argument
	 * constructor, which takes the calling thread's Looper, so the listener runs on the thread
	 * that called the public method and that thread needs a Looper.
	 */
	private static class BaseListenerHandler extends Handler {
		private final WeakReference<Context> contextRef;
		private final BaseListener listener;

		BaseListenerHandler(Context context, BaseListener bl) {
			WeakReference<Context> wrc = new WeakReference<Context>(context);

			contextRef = wrc;
			listener = bl;
		}

		@Override
		public void handleMessage(Message msg) {
			// If the context has been garbage-collected, the message is discarded and the listener
			// is never told.
			Context context = contextRef.get();
			if (context == null)
				return;

			// what 100 carries a success string in obj and 101 an error code; any other value is
			// ignored.
			switch (msg.what) {
			case 100:
				listener.onSuccess((String) msg.obj);
				break;

			case 101:
				listener.onError((String) msg.obj);
				break;
			}
		}
	}

	/**
	 * Shared by every single-result call and replaced by each one. A callback still pending from
	 * an earlier call therefore reaches the listener bound most recently. It stays null until the
	 * first bind.
	 */
	private BaseListenerHandler baseHandler = null;

	/**
	 * Same routing as BaseListenerHandler, but msg.arg1 is handed back as the item index so one
	 * listener can tell batch items apart.
	 */
	private static class ItemResultHandler extends Handler {
		private final WeakReference<Context> contextRef;
		private final BatchItemListener listener;

		ItemResultHandler(Context context, BatchItemListener il) {
			WeakReference<Context> wrc = new WeakReference<Context>(context);

			contextRef = wrc;
			listener = il;
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			if (context == null)
				return;

			switch (msg.what) {
			case 100:
				listener.onSuccess(msg.arg1, (String) msg.obj);
				break;

			case 101:
				listener.onError(msg.arg1, (String) msg.obj);
				break;
			}
		}
	}

	/**
	 * Rebound by every startSignRequest or startSignRequestPlain call; batch code depends on the
	 * index arriving in arg1 rather than on which item listener is bound.
	 */
	private ItemResultHandler itemHandler = null;

	/**
	 * Routes the final batch outcome: what 100 carries the map of item index to result, and 101
	 * carries an indexed error code.
	 */
	private static class BatchSignHandler extends Handler {
		private final WeakReference<Context> contextRef;
		private final BatchSignListener listener;

		BatchSignHandler(Context context, BatchSignListener bl) {
			WeakReference<Context> wrc = new WeakReference<Context>(context);

			contextRef = wrc;
			listener = bl;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			if (context == null)
				return;

			switch (msg.what) {
			case 100:
				// Any exception in the listener's onSuccess, including a failed cast of obj, is
				// turned into onError at index 0 with a fixed code.
				try {
					listener.onSuccess((HashMap) msg.obj);
				} catch (Exception e) {
					listener.onError(0, "0X00440000");
				}
				break;

			case 101:
				listener.onError(msg.arg1, (String) msg.obj);
				break;
			}
		}
	}

	/**
	 * Bound only by the two batch methods.
	 */
	private BatchSignHandler batchHandler = null;

	/**
	 * Called at the end of each public method, after its request has been started; a new handler
	 * is created on the current thread every time.
	 */
	private void bindBaseListener(BaseListener bl) {
		baseHandler = new BaseListenerHandler(context, bl);
	}

	private void bindBatchListener(BatchSignListener bl) {
		batchHandler = new BatchSignHandler(context, bl);
	}

	private void bindItemListener(BatchItemListener il) {
		itemHandler = new ItemResultHandler(context, il);
	}

	/**
	 * With no handler bound the result is dropped without any error. Otherwise it is queued, so
	 * the listener runs on a later Looper iteration and not inside this call.
	 */
	private void postBaseResult(int what, Object obj) {
		if (baseHandler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			baseHandler.sendMessage(msg);
		}
	}

	/**
	 * The index travels in arg1 so ItemResultHandler can pass it back with the result or error
	 * code.
	 */
	private void postItemResult(int what, int index, String obj) {
		if (itemHandler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = index;
			itemHandler.sendMessage(msg);
		}
	}

	/**
	 * Always what 100; the map object itself is handed to the listener, not a copy.
	 */
	private void postBatchResult(HashMap<String, String> obj) {
		if (batchHandler != null) {
			Message msg = new Message();
			msg.what = 100;
			msg.obj = obj;
			batchHandler.sendMessage(msg);
		}
	}

	/**
	 * Always what 101, with the failing item's index in arg1.
	 */
	private void postBatchError(int index, String obj) {
		if (batchHandler != null) {
			Message msg = new Message();
			msg.what = 101;
			msg.obj = obj;
			msg.arg1 = index;
			batchHandler.sendMessage(msg);
		}
	}

	/**
	 * Delegates to the native SM3 routine; every caller treats a null or empty return as failure.
	 */
	private String sm3Hash(String message) {
		return this.hashwithSM3(message);
	}

	// the stored value is the secret followed by the device id
	private String recoverSecret(String userDN, String Denpassword) {
		// Reads the entry written by savePubKeyAndSecret or saveSecret under the same alias, "SM2"
		// and 256; a missing map leaves the result empty.
		HashMap<String, String> denMap = StorageUtils.loadDenrandomMap(context, userDN, "SM2", 256);

		String secret = "";
		String deviceID = this.getAndroidId();

		if (denMap != null) {
			String dencode = denMap.get("Denrandom");

			// Only the first 16 characters of Denpassword are the decryption key, so the digest
			// passed in must be at least 16 characters long.
			String derandomString = StorageUtils.decrypt(dencode, Denpassword.substring(0, 16));
			if (derandomString != null && !derandomString.isEmpty()) {
				// Example: with a 16-character Android ID and a 60-character decrypted string,
				// characters 44 to 59 are compared with the current ID and characters 0 to 43
				// become the secret. A different Android ID leaves the result empty.
				String postIDString = derandomString.substring(derandomString.length() - deviceID.length(),
						derandomString.length());
				if (postIDString.equals(deviceID)) {
					secret = derandomString.substring(0, derandomString.length() - deviceID.length());
				}
			}
		}
		// Failure is signalled by an empty string, never by null; callers test isEmpty or
		// isNullOrEmpty.
		return secret;
	}

	/**
	 * Signs one batch item as PKCS#7. The signed data is built locally, the server contributes
	 * signature parts, native code combines them, and the signer wraps the result. Failures before
	 * the request go straight to listener.onError on the calling thread; later ones are posted
	 * through itemHandler with this index.
	 */
	private void startSignRequest(
			final int index,
			String position, String serviePhone, String servieAlias,
			String userDN, String Denpassword_one, byte[] plaintext,
			String ca_cert, String hashAlg,
			final BatchItemListener listener) {

		X509Certificate[] caCert = new X509Certificate[1];
		caCert[0] = null;
		// A parse failure is only printed; the array then holds null when it is handed to
		// Pkcs7Signer.
		try {
			caCert[0] = Sm2Certificate.parse(StorageUtils.base64Decode(ca_cert));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fresh blob from native code for each operation. Its random part becomes the nonce for
		// combineSign, and its key info is sent to the server as postCert.
		byte[] kp_bs = this.requestBusinessBlob();
		if (kp_bs == null || kp_bs.length == 0) {
			listener.onError(index, "0X00870000");
			return;
		}

		KeyPackage kp = null;
		try {
			kp = new KeyPackage(kp_bs);
		} catch (Exception e) {
		}

		// A null or empty key info or random rejects the package with the same code as a missing
		// blob.
		if (kp == null
				|| kp.getKeyInfo().getBytes() == null
				|| kp.getKeyInfo().getBytes().length == 0
				|| kp.getRandom() == null
				|| kp.getRandom().length == 0) {
			listener.onError(index, "0X00870000");
			return;
		}

		final byte[] posrandom = kp.getRandom();
		final String postCert = StorageUtils.base64Encode(kp.getKeyInfo().getBytes());

		byte[] encData = null;
		Pkcs7Signer signer = null;
		try {
			// Built with a null key. The bytes from sign() are sent, base64-encoded, as the data
			// for the server to sign, and this same signer later wraps the combined content, so it
			// must be kept until the callback runs.
			signer = new Pkcs7Signer(null, caCert, hashAlg, new Date());
			signer.update(plaintext);
			encData = signer.sign();
		} catch (Exception e) {
			encData = null;
		}

		if (signer == null || encData == null || encData.length == 0) {
			listener.onError(index, "0X008a0000");
			return;
		}

		// Example: with password "abc" and DN "CN=u", hashone is SM3 of "abcCN=u" and is sent to
		// the server, while hashtwo is SM3 of "abc0CN=u" and unlocks the stored secret. The
		// inserted "0" gives the two digests different inputs.
		String hashone = sm3Hash(Denpassword_one + userDN);
		String hashtwo = sm3Hash(Denpassword_one + "0" + userDN);

		if (StorageUtils.isNullOrEmpty(hashone) || StorageUtils.isNullOrEmpty(hashtwo)) {
			listener.onError(index, "0X00880000");
			return;
		}

		// The final copies let the anonymous Callback capture these values.
		final Pkcs7Signer signer_result = signer;
		final String position_result = position;
		final String serviePhone_result = serviePhone;
		final String servieAlias_result = servieAlias;
		final String userDN_result = userDN;
		final String hashone_result = hashone;
		final String postCert_result = postCert;
		final String Denpassword_two_result = hashtwo;
		final String signData_result = StorageUtils.base64Encode(encData);

		final RequestSender postSender = new RequestSender(context);
		postSender.sendSignRequest(position_result, serviePhone_result, servieAlias_result, userDN_result,
				signData_result, hashone_result, postCert_result, this.getAndroidId(),
				new Callback() {
					@Override
					public void onSuccess(Object obj) {
						// The secret is read from storage only after the server has answered. A
						// missing or undecodable secret fails with its own code before the
						// response is examined.
						String secretString = recoverSecret(userDN_result, Denpassword_two_result);
						byte[] secret = StorageUtils.base64Decode(secretString);

						if (StorageUtils.isNullOrEmpty(secretString) || secret == null || secret.length == 0) {
							postItemResult(101, index, "0X00310000");
							return;
						}

						SocketResponseSM2Form ret = (SocketResponseSM2Form) obj;
						// r, s2 and s3 arrive as base64 strings; all three must be present and
						// non-empty before any of them is decoded.
						String response_r = ret.Data.responseInfo.r;
						String response_s2 = ret.Data.responseInfo.s2;
						String response_s3 = ret.Data.responseInfo.s3;

						if (response_r == null || response_s2 == null || response_s3 == null
								|| response_r.isEmpty() || response_s2.isEmpty() || response_s3.isEmpty()) {
							postItemResult(101, index, "0X00210000");
							return;
						}

						byte[] r = StorageUtils.base64Decode(response_r);
						byte[] s2 = StorageUtils.base64Decode(response_s2);
						byte[] s3 = StorageUtils.base64Decode(response_s3);

						if (r == null || r.length == 0
								|| s2 == null || s2.length == 0
								|| s3 == null || s3.length == 0) {
							postItemResult(101, index, "0X00400000");
							return;
						}

						// Combines the local secret, the package nonce and the three server parts
						// in native code into a PKCS#7-shaped result.
						byte[] combineSig = combineSignParts(secret, posrandom, r, s2, s3);

						if (combineSig == null || combineSig.length == 0) {
							postItemResult(101, index, "0X00850000");
							return;
						}

						byte[] resData = new byte[] {};
						try {
							// The combined bytes are parsed as PKCS#7 and only their content is
							// re-wrapped by the original signer. An IOException leaves resData
							// empty, which maps to the wrap error code.
							Pkcs7Parser parser = Pkcs7Parser.parse(combineSig);
							resData = signer_result.wrap(parser.getContent());
						} catch (IOException e) {
						}

						if (resData == null || resData.length == 0) {
							postItemResult(101, index, "0X008b0000");
							return;
						}

						postItemResult(100, index, StorageUtils.base64Encode(resData));
					}

					@Override
					public void onError(String errorCode) {
						postItemResult(101, index, errorCode);
					}
				});

		// Rebinds the shared item handler to this listener, so any item still pending is then
		// delivered here, each with its own index.
		bindItemListener(listener);
	}

	/**
	 * Variant for raw 32-byte values, whose length the caller checks. The bytes are sent
	 * base64-encoded as they are, and the combined signature is itself the result; no PKCS#7
	 * signer or CA certificate is involved.
	 */
	private void startSignRequestPlain(
			final int index,
			String position, String serviePhone, String servieAlias,
			String userDN, String Denpassword_one, byte[] plaintext,
			final BatchItemListener listener) {

		String contentHash = StorageUtils.base64Encode(plaintext);

		byte[] kp_bs = this.requestBusinessBlob();
		if (kp_bs == null || kp_bs.length == 0) {
			listener.onError(index, "0X00870000");
			return;
		}

		KeyPackage kp = null;
		try {
			kp = new KeyPackage(kp_bs);
		} catch (Exception e) {
		}

		if (kp == null
				|| kp.getKeyInfo().getBytes() == null
				|| kp.getKeyInfo().getBytes().length == 0
				|| kp.getRandom() == null
				|| kp.getRandom().length == 0) {
			listener.onError(index, "0X00870000");
			return;
		}

		final byte[] posrandom = kp.getRandom();
		final String postCert = StorageUtils.base64Encode(kp.getKeyInfo().getBytes());

		String hashone = sm3Hash(Denpassword_one + userDN);
		String hashtwo = sm3Hash(Denpassword_one + "0" + userDN);

		if (StorageUtils.isNullOrEmpty(hashone) || StorageUtils.isNullOrEmpty(hashtwo)) {
			listener.onError(index, "0X00880000");
			return;
		}

		final String position_result = position;
		final String serviePhone_result = serviePhone;
		final String servieAlias_result = servieAlias;
		final String userDN_result = userDN;
		final String hashone_result = hashone;
		final String postCert_result = postCert;
		final String Denpassword_two_result = hashtwo;
		final String signData_result = contentHash;

		final RequestSender postSender = new RequestSender(context);
		postSender.sendSignRequest(position_result, serviePhone_result, servieAlias_result, userDN_result,
				signData_result, hashone_result, postCert_result, this.getAndroidId(),
				new Callback() {
					@Override
					public void onSuccess(Object obj) {
						String secretString = recoverSecret(userDN_result, Denpassword_two_result);
						byte[] secret = StorageUtils.base64Decode(secretString);

						if (StorageUtils.isNullOrEmpty(secretString) || secret == null || secret.length == 0) {
							postItemResult(101, index, "0X00310000");
							return;
						}

						SocketResponseSM2Form ret = (SocketResponseSM2Form) obj;
						String response_r = ret.Data.responseInfo.r;
						String response_s2 = ret.Data.responseInfo.s2;
						String response_s3 = ret.Data.responseInfo.s3;

						if (response_r == null || response_s2 == null || response_s3 == null
								|| response_r.isEmpty() || response_s2.isEmpty() || response_s3.isEmpty()) {
							postItemResult(101, index, "0X00210000");
							return;
						}

						byte[] r = StorageUtils.base64Decode(response_r);
						byte[] s2 = StorageUtils.base64Decode(response_s2);
						byte[] s3 = StorageUtils.base64Decode(response_s3);

						if (r == null || r.length == 0
								|| s2 == null || s2.length == 0
								|| s3 == null || s3.length == 0) {
							postItemResult(101, index, "0X00400000");
							return;
						}

						byte[] combineSig = combineSignParts(secret, posrandom, r, s2, s3);

						if (combineSig == null || combineSig.length == 0) {
							postItemResult(101, index, "0X00850000");
							return;
						}

						// Unlike startSignRequest, the combined bytes are returned base64-encoded
						// without being parsed or wrapped.
						postItemResult(100, index, StorageUtils.base64Encode(combineSig));
					}

					@Override
					public void onError(String errorCode) {
						postItemResult(101, index, errorCode);
					}
				});

		bindItemListener(listener);

	}

	// interface
	@SneakyThrows
	public void registerDevice(
			String ca, String position, String serviePhone, String servieAlias,
			String userDN, String Denpassword,
			final BaseListener listener)
	{
		// Missing ca, userDN, Denpassword or listener throws before any work is done; position,
		// serviePhone and servieAlias are not checked.
		if (StorageUtils.isNullOrEmpty(ca) || StorageUtils.isNullOrEmpty(userDN)
				|| StorageUtils.isNullOrEmpty(Denpassword) || listener == null) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		// Uses the registration blob rather than the business blob; its random, base64-encoded, is
		// what gets stored as the local secret.
		byte[] kp_bs = this.requestRegisterBlob();
		if (kp_bs == null || kp_bs.length == 0) {
			listener.onError("0X00860000");
			return;
		}

		KeyPackage kp = null;
		try {
			kp = new KeyPackage(kp_bs);
		} catch (Exception e) {
		}

		if (kp == null
				|| kp.getRandom() == null
				|| kp.getRandom().length == 0
				|| kp.getKeyInfo().getBytes() == null
				|| kp.getKeyInfo().getBytes().length == 0) {
			listener.onError("0X00860000");
			return;
		}

		final String posrandom = StorageUtils.base64Encode(kp.getRandom());
		final String postCert = StorageUtils.base64Encode(kp.getKeyInfo().getBytes());

		final String deviceID = this.getAndroidId();
		final String position_result = position;
		final String serviePhone_result = serviePhone;
		final String servieAlias_result = servieAlias;
		final String userDN_result = userDN;
		final String ca_result = ca;

		// As in signing, hashone is the credential sent to the server, and the first 16 characters
		// of hashtwo key the local storage of the secret.
		String hashone = sm3Hash(Denpassword + userDN);
		String hashtwo = sm3Hash(Denpassword + "0" + userDN);

		if (StorageUtils.isNullOrEmpty(hashone) || StorageUtils.isNullOrEmpty(hashtwo)) {
			listener.onError("0X00880000");
			return;
		}

		final String Denpassword_one = hashone;
		final String Denpassword_two = hashtwo;

		final RequestSender postSender = new RequestSender(context);
		postSender.sendRegisterRequest(ca_result, position_result, serviePhone_result, servieAlias_result,
				userDN_result, Denpassword_one, postCert, deviceID,
				new Callback() {
					@Override
					public void onSuccess(Object obj) {
						SocketResponseSM2Form ret = (SocketResponseSM2Form) obj;
						// Field p of the response is both stored as the public key and returned to
						// the listener on success.
						String dencode = ret.Data.responseInfo.p;

						if (dencode == null || dencode.isEmpty()) {
							postBaseResult(101, "0X00200000");
							return;
						}

						// Stores the public key, plus posrandom followed by the Android ID
						// encrypted under hashtwo. Later recoverSecret calls therefore need the
						// same password, DN and Android ID.
						if (!savePubKeyAndSecret(userDN_result, Denpassword_two, posrandom, deviceID, dencode)) {
							postBaseResult(101, "0X00300000");
							return;
						}

						postBaseResult(100, dencode);
					}

					@Override
					public void onError(String errorCode) {
						postBaseResult(101, errorCode);
					}
				});

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public void generateCsr(
			String position, String serviePhone, String servieAlias, String subject,
			String userDN, String Denpassword_one, String hashAlg,
			final BaseListener listener)
	{
		// All of position, servieAlias, userDN, Denpassword_one, subject, hashAlg and listener are
		// required here; only serviePhone may be empty.
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(userDN)
				|| StorageUtils.isNullOrEmpty(servieAlias) || StorageUtils.isNullOrEmpty(Denpassword_one)
				|| listener == null || StorageUtils.isNullOrEmpty(subject) || StorageUtils.isNullOrEmpty(hashAlg)) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		// Only the exact string "SM3" is accepted; any other value, including "sm3", throws.
		if (!hashAlg.equals("SM3")) {
			throw new Exception("getCSR_SM2:hashAlg" + hashAlg + "not supported");
		}

		String pubKeyStored = null;
		// The CSR carries the public key stored at registration under userDN; without it the
		// method fails before contacting the server.
		HashMap<String, String> pubMap = StorageUtils.loadPubKeyMap(this.context, userDN, "SM2", 256);
		if (pubMap != null) {
			pubKeyStored = pubMap.get("PUBKEY");
		}

		if (pubKeyStored == null || pubKeyStored.isEmpty()) {
			listener.onError("0X00310000");
			return;
		}

		byte[] pubKeyByte = StorageUtils.base64Decode(pubKeyStored);
		if (pubKeyByte == null) {
			listener.onError("0X00400000");
			return;
		}

		// The stored bytes are treated as a raw key; the CSR builder's IOException or
		// IllegalArgumentException is swallowed and reported as a null csr.
		Sm2PublicKey pubKey = Sm2PublicKey.fromRawKey(pubKeyByte);
		CsrBuilder csr = null;
		try {
			csr = CsrBuilder.create(subject, hashAlg, pubKey);
		} catch (IOException | IllegalArgumentException e) {
		}

		if (csr == null) {
			listener.onError("0X00710000");
			return;
		}

		byte[] toSign = null;
		try {
			toSign = csr.getDataToSign();
		} catch (IOException e) {
		}

		if (toSign == null) {
			throw new Exception("getCSR_SM2:plaintext is Null");
		}

		// Only a 32-byte value is sent for signing, the same length signHashSm2 and
		// submitSignature require; other lengths throw rather than call the listener.
		if (toSign.length != 32) {
			throw new Exception("wrong plaintext length:" + toSign.length);
		}

		String signData = StorageUtils.base64Encode(toSign);

		// The key package is fetched only after the CSR data is ready, so a CSR failure never
		// consumes a business blob.
		byte[] kp_bs = this.requestBusinessBlob();
		if (kp_bs == null || kp_bs.length == 0) {
			listener.onError("0X00870000");
			return;
		}

		KeyPackage kp = null;
		try {
			kp = new KeyPackage(kp_bs);
		} catch (Exception e) {
		}

		if (kp == null
				|| kp.getKeyInfo().getBytes() == null
				|| kp.getKeyInfo().getBytes().length == 0
				|| kp.getRandom() == null
				|| kp.getRandom().length == 0) {
			listener.onError("0X00870000");
			return;
		}

		final byte[] posrandom = kp.getRandom();
		final String postCert = StorageUtils.base64Encode(kp.getKeyInfo().getBytes());

		String hashone = sm3Hash(Denpassword_one + userDN);
		String hashtwo = sm3Hash(Denpassword_one + "0" + userDN);

		if (StorageUtils.isNullOrEmpty(hashone) || StorageUtils.isNullOrEmpty(hashtwo)) {
			listener.onError("0X00880000");
			return;
		}

		final CsrBuilder csr_result = csr;
		final String userDN_result = userDN;
		final String Denpassword_two_result = hashtwo;

		final RequestSender postSender = new RequestSender(context);
		postSender.sendSignRequest(position, serviePhone, servieAlias, userDN,
				signData, hashone, postCert, this.getAndroidId(),
				new Callback() {
					@Override
					public void onSuccess(Object obj) {
						String secretString = recoverSecret(userDN_result, Denpassword_two_result);
						byte[] secret = StorageUtils.base64Decode(secretString);

						if (StorageUtils.isNullOrEmpty(secretString) || secret == null || secret.length == 0) {
							postBaseResult(101, "0X00310000");
							return;
						}

						SocketResponseSM2Form ret = (SocketResponseSM2Form) obj;
						String response_r = ret.Data.responseInfo.r;
						String response_s2 = ret.Data.responseInfo.s2;
						String response_s3 = ret.Data.responseInfo.s3;

						if (response_r == null || response_s2 == null || response_s3 == null
								|| response_r.isEmpty() || response_s2.isEmpty() || response_s3.isEmpty()) {
							postBaseResult(101, "0X00210000");
							return;
						}

						byte[] r = StorageUtils.base64Decode(response_r);
						byte[] s2 = StorageUtils.base64Decode(response_s2);
						byte[] s3 = StorageUtils.base64Decode(response_s3);

						if (r == null || r.length == 0
								|| s2 == null || s2.length == 0
								|| s3 == null || s3.length == 0) {
							postBaseResult(101, "0X00400000");
							return;
						}

						byte[] combineSig = combineSignParts(secret, posrandom, r, s2, s3);

						if (combineSig == null || combineSig.length == 0) {
							postBaseResult(101, "0X00850000");
							return;
						}

						// Only the signature value of the combined PKCS#7 structure goes into the
						// CSR before it is encoded; the CSR builder created before the request is
						// reused.
						csr_result.setSignature(Pkcs7Parser.parse(combineSig).getSignatureValue());

						String csrString = null;
						try {
							csrString = StorageUtils.base64Encode(csr_result.getEncoded());
						} catch (Exception e) {
						}

						// An encoding exception leaves csrString null, which reports the encoding
						// error code rather than throwing.
						if (StorageUtils.isNullOrEmpty(csrString)) {
							postBaseResult(101, "0X00730000");
						} else {
							postBaseResult(100, csrString);
						}
					}

					@Override
					public void onError(String errorCode) {
						postBaseResult(101, errorCode);
					}
				});

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public void registerKey(
			String position, String serviePhone, String servieAlias, String userDN,
			String pwd, final BaseListener listener)
	{
		// serviePhone, servieAlias and pwd are passed on unchecked; success returns an empty
		// string.
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(userDN) || listener == null) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		RequestSender sender = new RequestSender(context);
		// The raw pwd is passed to sendKeyRequest, unlike the sign and decrypt paths, which send
		// only its SM3 digest.
		sender.sendKeyRequest(position, serviePhone, servieAlias, userDN, this.getAndroidId(), pwd, new Callback() {
			@Override
			public void onSuccess(Object obj) {
				postBaseResult(100, "");
			}

			@Override
			public void onError(String errorCode) {
				postBaseResult(101, errorCode);
			}
		});

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public void submitDeviceInfo(
			String position, String serviePhone, String servieAlias, String userDN,
			final BaseListener listener)
	{
		// Only position, userDN and listener are required; success returns an empty string.
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(userDN) || listener == null) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		RequestSender sender = new RequestSender(context);
		sender.sendDeviceInfo(position, serviePhone, servieAlias, userDN, this.getAndroidId(), new Callback() {
			@Override
			public void onSuccess(Object obj) {
				postBaseResult(100, "");
			}

			@Override
			public void onError(String errorCode) {
				postBaseResult(101, errorCode);
			}
		});

		bindBaseListener(listener);
	}

	/**
	 * Re-encrypts posrandom followed by deviceID under the first 16 characters of Denpassword,
	 * overwriting the entry recoverSecret reads. posrandom here is the base64 secret text.
	 */
	private boolean saveSecret(String alias, String Denpassword, String posrandom, String deviceID) {
		String keys = Denpassword.substring(0, 16);
		String packDenrandomString = StorageUtils.encrypt(posrandom + deviceID, keys);
		return StorageUtils.saveDenrandom(this.context, alias, packDenrandomString, "SM2", 256);
	}

	/**
	 * Both writes are attempted even if the first fails; the result is true only when both
	 * succeed. pwd must be at least 16 characters long for the substring.
	 */
	private boolean savePubKeyAndSecret(String alias, String pwd, String posrandom, String deviceID, String sm2_pubkey_encode) {
		boolean r1 = StorageUtils.savePubKey(this.context, alias, sm2_pubkey_encode, "SM2", 256);

		String keys = pwd.substring(0, 16);
		String packDenrandomString = StorageUtils.encrypt(posrandom + deviceID, keys);
		boolean r2 = StorageUtils.saveDenrandom(this.context, alias, packDenrandomString, "SM2", 256);

		return r1 && r2;
	}

	/**
	 * Packs the three server parts into a 256-bit KeyPackage, with r as X, s2 as Y and s3 as Z,
	 * and passes its built bytes to native combineSign together with the secret and nonce.
	 */
	private byte[] combineSignParts(byte[] secret, byte[] nonce, byte[] r, byte[] s2, byte[] s3) {
		KeyPackage kp = new KeyPackage();
		kp.setBits(256);
		kp.setX(r);
		kp.setY(s2);
		kp.setZ(s3);
		return this.combineSign(secret, nonce, kp.build());
	}

	/**
	 * Reorders the arguments for the native verify, which takes the public key first.
	 */
	private boolean verifySignature(byte[] M, byte[] publicKey, byte[] sig) {
		return this.verify(publicKey, M, sig);
	}

	// interface
	@SneakyThrows
	public void decryptRemoteData(
			String position, String serviePhone, String servieAlias,
			String userDN, String Denpassword_one, byte[] c,
			final BaseListener listener)
	{
		// Unlike the sign methods, Denpassword_one is not checked here; it only has to yield
		// non-empty digests.
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(userDN)
				|| listener == null || c == null || c.length == 0) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		// Same 97-byte floor as decryptCipherData, whose flat layout puts 96 bytes before C2, so
		// at least one C2 byte is required.
		if (c.length < 97) {
			throw new Exception("data with SM2decrypt can be 97 or longer");
		}

		final byte[] ciphertext = c;

		String hashone = sm3Hash(Denpassword_one + userDN);
		String hashtwo = sm3Hash(Denpassword_one + "0" + userDN);

		// The non-short-circuit | evaluates both tests; the outcome is the same as with ||.
		if (StorageUtils.isNullOrEmpty(hashone) | StorageUtils.isNullOrEmpty(hashtwo)) {
			listener.onError("0X00880000");
			return;
		}

		// Unlike the sign paths, the secret is recovered before the request, so a missing secret
		// fails synchronously through listener.onError.
		String secretString = recoverSecret(userDN, hashtwo);

		if (secretString.isEmpty()) {
			listener.onError("0X00310000");
			return;
		}

		byte[] secret = StorageUtils.base64Decode(secretString);

		// First, local decryption step. Its output goes to the server, and the server's reply in
		// field secondCipher is then combined with the original ciphertext in native code to give
		// the plaintext.
		final byte[] secondCipher = this.clientDecrypt(secret, ciphertext);

		if (secondCipher == null || secondCipher.length == 0) {
			listener.onError("0X00820000");
			return;
		}

		final String secondCipher_result = StorageUtils.base64Encode(secondCipher);
		final String position_result = position;
		final String serviePhone_result = serviePhone;
		final String servieAlias_result = servieAlias;
		final String userDN_result = userDN;

		final RequestSender postSender = new RequestSender(context);
		postSender.sendDecryptRequest(position_result, serviePhone_result, servieAlias_result, userDN_result,
				hashone, secondCipher_result, this.getAndroidId(),
				new Callback() {
					@Override
					public void onSuccess(Object obj) {
						SocketResponseSM2Form ret = (SocketResponseSM2Form) obj;
						String firstCipher = ret.Data.responseInfo.secondCipher;
						if (firstCipher == null || firstCipher.isEmpty()) {
							postBaseResult(101, "0X00830000");
							return;
						}

						byte[] fc = StorageUtils.base64Decode(firstCipher);
						if (fc == null || fc.length == 0) {
							postBaseResult(101, "0X00400000");
							return;
						}

						// The original ciphertext captured before the request is needed again
						// here, along with the server's part.
						byte[] plaintext = combineDecrypt(fc, ciphertext);
						if (plaintext == null || plaintext.length == 0) {
							postBaseResult(101, "0X00840000");
							return;
						}

						postBaseResult(100, StorageUtils.base64Encode(plaintext));
					}

					@Override
					public void onError(String errorCode) {
						postBaseResult(101, errorCode);
					}
				});

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public void decryptCipherData(
			String position, String serviePhone, String servieAlias,
			@NonNull String userDN, @NonNull String Denpassword_one, @NonNull byte[] encData,
			@NonNull byte[] wrappedKey, @NonNull byte[] data,
			int symKeyType, int mode, byte[] IV,
			@NonNull final BaseListener listener)
	{
		// Judging by the flow below, wrappedKey is the DER SM2 ciphertext of a symmetric key, data
		// is a private key encrypted under that key, and encData is SM2 ciphertext under that
		// private key. The listener receives the decrypted encData in base64.
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(userDN)
				|| listener == null || wrappedKey == null || wrappedKey.length == 0
				|| data == null || data.length == 0 || encData == null || encData.length == 0) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		if (wrappedKey.length < 97) {
			throw new Exception("data with SM2decrypt can be 97 or longer");
		}

		// rebuild C1x || C1y || C3 || C2 from the DER sequence
		ASN1Sequence sequence = (ASN1Sequence) new ASN1InputStream(wrappedKey).readObject();
		ASN1Integer cipherC1X = (ASN1Integer) sequence.getObjectAt(0);
		ASN1Integer cipherC1Y = (ASN1Integer) sequence.getObjectAt(1);
		ASN1OctetString cipherC3 = (ASN1OctetString) sequence.getObjectAt(2);
		ASN1OctetString cipherC2 = (ASN1OctetString) sequence.getObjectAt(3);

		// Example: a 16-byte C2 gives 112 bytes, with C1x at 0-31, C1y at 32-63, C3 at 64-95 and
		// C2 at 96-111. If a coordinate converts to fewer than 32 bytes, arraycopy throws.
		final byte[] ciphertext = new byte[cipherC2.getOctets().length + 96];
		System.arraycopy(BigUtils.toBytes(cipherC1X.getValue()), 0, ciphertext, 0, 32);
		System.arraycopy(BigUtils.toBytes(cipherC1Y.getValue()), 0, ciphertext, 32, 32);
		System.arraycopy(cipherC3.getOctets(), 0, ciphertext, 64, 32);
		System.arraycopy(cipherC2.getOctets(), 0, ciphertext, 96, cipherC2.getOctets().length);

		String hashone = sm3Hash(Denpassword_one + userDN);
		String hashtwo = sm3Hash(Denpassword_one + "0" + userDN);

		if (StorageUtils.isNullOrEmpty(hashone) | StorageUtils.isNullOrEmpty(hashtwo)) {
			listener.onError("0X00880000");
			return;
		}

		// The secret is recovered synchronously, so a wrong password or a different Android ID
		// fails before any request is sent.
		String secretString = recoverSecret(userDN, hashtwo);

		if (secretString.isEmpty()) {
			listener.onError("0X00310000");
			return;
		}

		byte[] secret = StorageUtils.base64Decode(secretString);

		final byte[] secondCipher = this.clientDecrypt(secret, ciphertext);

		if (secondCipher == null || secondCipher.length == 0) {
			listener.onError("0X00820000");
			return;
		}

		final String secondCipher_result = StorageUtils.base64Encode(secondCipher);
		final String position_result = position;
		final String serviePhone_result = serviePhone;
		final String servieAlias_result = servieAlias;
		final String userDN_result = userDN;

		final byte[] cyphertext_result = ciphertext;

		final byte[] data_result = data;
		final int symKeyType_result = symKeyType;
		final int mode_result = mode;
		final byte[] iv_result = IV;
		final byte[] encData_result = encData;

		final RequestSender postSender = new RequestSender(context);
		postSender.sendDecryptRequest(position_result, serviePhone_result, servieAlias_result, userDN_result,
				hashone, secondCipher_result, this.getAndroidId(),
				new Callback() {
					@Override
					public void onSuccess(Object obj) {
						SocketResponseSM2Form ret = (SocketResponseSM2Form) obj;

						String firstCipher = ret.Data.responseInfo.secondCipher;
						if (firstCipher == null || firstCipher.isEmpty()) {
							postBaseResult(101, "0X00830000");
							return;
						}

						byte[] fc = StorageUtils.base64Decode(firstCipher);
						if (fc == null || fc.length == 0) {
							postBaseResult(101, "0X00400000");
							return;
						}

						// The two-party decryption yields the symmetric key, not the final
						// plaintext.
						byte[] symKey = combineDecrypt(fc, cyphertext_result);

						if (symKey == null || symKey.length == 0) {
							postBaseResult(101, "0X00840000");
							return;
						}

						byte[] privateKeyData = null;

						// The mode is checked before the key type, so an input wrong in both
						// reports the mode code.
						if (mode_result != BusinessModel.ECBModel && mode_result != BusinessModel.CBCModel) {
							postBaseResult(101, "0X00a30000");
							return;
						}

						if (symKeyType_result != BusinessModel.AES_SYM_KEY_TYPE && symKeyType_result != BusinessModel.SM4_SYM_KEY_TYPE) {
							postBaseResult(101, "0X00a20000");
							return;
						}

						if (symKeyType_result == BusinessModel.AES_SYM_KEY_TYPE) {

							if (mode_result == BusinessModel.ECBModel) {
								try {
									// With no padding, data must already be a whole number of
									// 16-byte AES blocks. A thrown exception is swallowed and
									// leaves privateKeyData null.
									privateKeyData = CryptoUtils.aesEcbDecrypt(data_result, symKey, BusinessModel.AESNoPadding);
								} catch (Exception e) { }
							}

							if (mode_result == BusinessModel.CBCModel) {
								try {
									privateKeyData = CryptoUtils.aesCbcDecrypt(data_result, symKey, iv_result, BusinessModel.AESNoPadding);
								} catch (Exception e) { }
							}

						}

						if (symKeyType_result == BusinessModel.SM4_SYM_KEY_TYPE) {

							if (mode_result == BusinessModel.ECBModel) {
								try {
									// The SM4 paths use CryptoUtils defaults; here too an
									// exception only leaves privateKeyData null.
									privateKeyData = CryptoUtils.sm4EcbDecrypt(data_result, symKey);
								} catch (Exception e) { }
							}

							if (mode_result == BusinessModel.CBCModel) {
								try {
									privateKeyData = CryptoUtils.sm4CbcDecrypt(data_result, symKey, iv_result);
								} catch (Exception e) { }
							}

						}

						// Only the first 32 bytes of the decrypted block are used as the SM2
						// private key; any further bytes are ignored.
						if (privateKeyData == null || privateKeyData.length < 32) {
							postBaseResult(101, "0X00a10000");
							return;
						}

						byte[] privateKey = new byte[32];
						System.arraycopy(privateKeyData, 0, privateKey, 0, 32);

						byte[] result = null;
						try {
							// An SdkException from sm2Decrypt is swallowed and reported through
							// the decrypt error code.
							result = CryptoUtils.sm2Decrypt(encData_result, privateKey);
						} catch (SdkException e1) {
						}

						if (result == null || result.length == 0) {
							postBaseResult(101, "0X008e0000");
							return;
						}

						// On success only the final plaintext is returned; the symmetric and
						// private keys stay inside this callback.
						postBaseResult(100, StorageUtils.base64Encode(result));
					}

					@Override
					public void onError(String errorCode) {
						postBaseResult(101, errorCode);
					}
				});

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public void signPkcs7Data(
			String position, String serviePhone, String servieAlias,
			String userDN, String Denpassword_one, byte[] plaintext,
			String ca_cert, String hashAlg,
			final BaseListener listener)
	{
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(userDN)
				|| StorageUtils.isNullOrEmpty(Denpassword_one) || listener == null
				|| plaintext == null || plaintext.length == 0
				|| StorageUtils.isNullOrEmpty(ca_cert) || StorageUtils.isNullOrEmpty(hashAlg)) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		if (!hashAlg.equals("SM3")) {
			throw new Exception("signPKCS7_SM2:hashAlg" + hashAlg + "not supported");
		}

		X509Certificate[] caCert = new X509Certificate[1];
		// Unlike startSignRequest, a certificate that fails to parse here propagates out of the
		// method instead of being printed.
		caCert[0] = Sm2Certificate.parse(StorageUtils.base64Decode(ca_cert));

		byte[] kp_bs = this.requestBusinessBlob();
		if (kp_bs == null || kp_bs.length == 0) {
			listener.onError("0X00870000");
			return;
		}

		KeyPackage kp = null;
		try {
			kp = new KeyPackage(kp_bs);
		} catch (Exception e) {
		}

		if (kp == null
				|| kp.getKeyInfo().getBytes() == null
				|| kp.getKeyInfo().getBytes().length == 0
				|| kp.getRandom() == null
				|| kp.getRandom().length == 0) {
			listener.onError("0X00870000");
			return;
		}

		final byte[] posrandom = kp.getRandom();
		final String postCert = StorageUtils.base64Encode(kp.getKeyInfo().getBytes());

		byte[] encData = null;
		Pkcs7Signer signer = null;
		try {
			// The same null-key signer flow as startSignRequest; the signer is captured so the
			// callback can wrap the combined content.
			signer = new Pkcs7Signer(null, caCert, hashAlg, new Date());
			signer.update(plaintext);
			encData = signer.sign();
		} catch (Exception e) {
			encData = null;
		}

		if (signer == null || encData == null || encData.length == 0) {
			listener.onError("0X008a0000");
			return;
		}

		String hashone = sm3Hash(Denpassword_one + userDN);
		String hashtwo = sm3Hash(Denpassword_one + "0" + userDN);

		if (StorageUtils.isNullOrEmpty(hashone) || StorageUtils.isNullOrEmpty(hashtwo)) {
			listener.onError("0X00880000");
			return;
		}

		final Pkcs7Signer signer_result = signer;
		final String position_result = position;
		final String serviePhone_result = serviePhone;
		final String servieAlias_result = servieAlias;
		final String userDN_result = userDN;
		final String hashone_result = hashone;
		final String postCert_result = postCert;
		final String Denpassword_two_result = hashtwo;
		final String signData_result = StorageUtils.base64Encode(encData);

		final RequestSender postSender = new RequestSender(context);
		postSender.sendSignRequest(position_result, serviePhone_result, servieAlias_result, userDN_result,
				signData_result, hashone_result, postCert_result, this.getAndroidId(),
				new Callback() {
					@Override
					public void onSuccess(Object obj) {
						String secretString = recoverSecret(userDN_result, Denpassword_two_result);
						byte[] secret = StorageUtils.base64Decode(secretString);

						if (StorageUtils.isNullOrEmpty(secretString) || secret == null || secret.length == 0) {
							postBaseResult(101, "0X00310000");
							return;
						}

						SocketResponseSM2Form ret = (SocketResponseSM2Form) obj;
						String response_r = ret.Data.responseInfo.r;
						String response_s2 = ret.Data.responseInfo.s2;
						String response_s3 = ret.Data.responseInfo.s3;

						if (response_r == null || response_s2 == null || response_s3 == null
								|| response_r.isEmpty() || response_s2.isEmpty() || response_s3.isEmpty()) {
							postBaseResult(101, "0X00210000");
							return;
						}

						byte[] r = StorageUtils.base64Decode(response_r);
						byte[] s2 = StorageUtils.base64Decode(response_s2);
						byte[] s3 = StorageUtils.base64Decode(response_s3);

						if (r == null || r.length == 0
								|| s2 == null || s2.length == 0
								|| s3 == null || s3.length == 0) {
							postBaseResult(101, "0X00400000");
							return;
						}

						byte[] combineSig = combineSignParts(secret, posrandom, r, s2, s3);

						if (combineSig == null || combineSig.length == 0) {
							postBaseResult(101, "0X00850000");
							return;
						}

						byte[] resData = new byte[] {};
						try {
							Pkcs7Parser parser = Pkcs7Parser.parse(combineSig);
							resData = signer_result.wrap(parser.getContent());
						} catch (IOException e) {
						}

						if (resData == null || resData.length == 0) {
							postBaseResult(101, "0X008b0000");
							return;
						}

						postBaseResult(100, StorageUtils.base64Encode(resData));
					}

					@Override
					public void onError(String errorCode) {
						postBaseResult(101, errorCode);
					}
				});

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public void signHashSm2(
			String position, String serviePhone, String servieAlias,
			String userDN, String Denpassword_one, byte[] Hash2Sign,
			final BaseListener listener)
	{
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(userDN)
				|| StorageUtils.isNullOrEmpty(Denpassword_one) || listener == null
				|| Hash2Sign == null || Hash2Sign.length == 0) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		byte[] plaintext = Hash2Sign;
		// Exactly 32 bytes are accepted; any other length throws instead of calling the listener.
		if (plaintext.length != 32) {
			throw new Exception("wrong plaintext length:" + plaintext.length);
		}

		// The 32 bytes themselves, base64-encoded, are what the server is asked to sign.
		String contentHash = StorageUtils.base64Encode(plaintext);

		byte[] kp_bs = this.requestBusinessBlob();
		if (kp_bs == null || kp_bs.length == 0) {
			listener.onError("0X00870000");
			return;
		}

		KeyPackage kp = null;
		try {
			kp = new KeyPackage(kp_bs);
		} catch (Exception e) {
		}

		if (kp == null
				|| kp.getKeyInfo().getBytes() == null
				|| kp.getKeyInfo().getBytes().length == 0
				|| kp.getRandom() == null
				|| kp.getRandom().length == 0) {
			listener.onError("0X00870000");
			return;
		}

		final byte[] posrandom = kp.getRandom();
		final String postCert = StorageUtils.base64Encode(kp.getKeyInfo().getBytes());

		String hashone = sm3Hash(Denpassword_one + userDN);
		String hashtwo = sm3Hash(Denpassword_one + "0" + userDN);

		if (StorageUtils.isNullOrEmpty(hashone) || StorageUtils.isNullOrEmpty(hashtwo)) {
			listener.onError("0X00880000");
			return;
		}

		final String position_result = position;
		final String serviePhone_result = serviePhone;
		final String servieAlias_result = servieAlias;
		final String userDN_result = userDN;
		final String hashone_result = hashone;
		final String postCert_result = postCert;
		final String Denpassword_two_result = hashtwo;
		final String signData_result = contentHash;

		final RequestSender postSender = new RequestSender(context);
		postSender.sendSignRequest(position_result, serviePhone_result, servieAlias_result, userDN_result,
				signData_result, hashone_result, postCert_result, this.getAndroidId(),
				new Callback() {
					@Override
					public void onSuccess(Object obj) {
						String secretString = recoverSecret(userDN_result, Denpassword_two_result);
						byte[] secret = StorageUtils.base64Decode(secretString);

						if (StorageUtils.isNullOrEmpty(secretString) || secret == null || secret.length == 0) {
							postBaseResult(101, "0X00310000");
							return;
						}

						SocketResponseSM2Form ret = (SocketResponseSM2Form) obj;
						String response_r = ret.Data.responseInfo.r;
						String response_s2 = ret.Data.responseInfo.s2;
						String response_s3 = ret.Data.responseInfo.s3;

						if (response_r == null || response_s2 == null || response_s3 == null
								|| response_r.isEmpty() || response_s2.isEmpty() || response_s3.isEmpty()) {
							postBaseResult(101, "0X00210000");
							return;
						}

						byte[] r = StorageUtils.base64Decode(response_r);
						byte[] s2 = StorageUtils.base64Decode(response_s2);
						byte[] s3 = StorageUtils.base64Decode(response_s3);

						if (r == null || r.length == 0
								|| s2 == null || s2.length == 0
								|| s3 == null || s3.length == 0) {
							postBaseResult(101, "0X00400000");
							return;
						}

						byte[] combineSig = combineSignParts(secret, posrandom, r, s2, s3);

						if (combineSig == null || combineSig.length == 0) {
							postBaseResult(101, "0X00850000");
							return;
						}

						// The combined signature is returned base64-encoded without a PKCS#7
						// wrapper.
						postBaseResult(100, StorageUtils.base64Encode(combineSig));
					}

					@Override
					public void onError(String errorCode) {
						postBaseResult(101, errorCode);
					}
				});

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public void signSm2Batch(
			String position, String serviePhone, String servieAlias,
			String userDN, String Denpassword_one, List<String> data2Sign, final BatchSignListener listener)
	{
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(userDN)
				|| StorageUtils.isNullOrEmpty(Denpassword_one)
				|| listener == null || data2Sign == null || data2Sign.size() == 0) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		// At most 20 items are allowed; 21 or more throws.
		if (data2Sign.size() > 20) {
			throw new Exception("The size of list can not be greater than 20");
		}

		// The one-element array lets the anonymous listeners share a mutable failure flag. Once
		// set, it stops both the final result and any later item errors.
		final boolean[] errOut = new boolean[] { false };
		final HashMap<String, String> resData = new HashMap<String, String>();

		// Item 0 is validated and signed alone, and the remaining items start only once it
		// succeeds, so a failure of item 0 ends the batch.
		byte[] plaintext = StorageUtils.base64Decode(data2Sign.get(0));
		if (plaintext == null || plaintext.length == 0) {
			listener.onError(0, "0X00400000");
			return;
		}

		if (plaintext.length != 32) {
			listener.onError(0, "0X00430000");
			return;
		}

		startSignRequestPlain(0, position, serviePhone, servieAlias, userDN, Denpassword_one,
				plaintext, new BatchItemListener()
		{
			@Override
			public void onSuccess(int index, String result) {
				// Results are keyed by the decimal index string, so the map is {"0": sig0, "1":
				// sig1, ...} when complete.
				resData.put(String.valueOf(index), result);

				if (1 == data2Sign.size()) {
					resData.put(String.valueOf(index), result);
					postBatchResult(resData);
					return;
				}
				
				// Items 1 onward are started together without waiting for each other. Each invalid
				// item posts its own error and sets the flag, which also suppresses the final
				// result.
				for (int i = 1; i < data2Sign.size(); i++) {
					byte[] plaintext = StorageUtils.base64Decode(data2Sign.get(i));
					if (plaintext == null || plaintext.length == 0) {
						errOut[0] = true;
						postBatchError(i, "0X00400000");
						continue;
					}

					if (plaintext.length != 32) {
						errOut[0] = true;
						postBatchError(i, "0X00430000");
						continue;
					}

					startSignRequestPlain(i, position, serviePhone, servieAlias, userDN, Denpassword_one,
							plaintext, new BatchItemListener()
					{
						@Override
						public void onSuccess(int index, String result) {
							resData.put(String.valueOf(index), result);

							// Example with three items: item 0 makes the map size 1 and starts
							// items 1 and 2; after both succeed the size reaches 3 and the map is
							// posted once. A single error in between blocks the post.
							if (!errOut[0] && resData.size() == data2Sign.size()) {
								postBatchResult(resData);
							}
						}

						@Override
						public void onError(int index, String errorCode) {
							// Only the first server-side error among items 1 onward is reported;
							// later ones are dropped once the flag is set.
							if (!errOut[0]) {
								errOut[0] = true;
								postBatchError(index, errorCode);
							}
						}
					});
				}
			}

			@Override
			public void onError(int index, String errorCode) {
				// Marks the batch as failed and reports item 0's error with its index.
				errOut[0] = true;
				postBatchError(index, errorCode);
			}
		});

		bindBatchListener(listener);
	}

	// interface
	@SneakyThrows
	public void signPkcs7Batch(
			String position, String serviePhone, String servieAlias,
			String userDN, String Denpassword_one, List<String> data2Sign, String ca_cert, String hashAlg,
			final BatchSignListener listener)
	{
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(userDN)
				|| StorageUtils.isNullOrEmpty(Denpassword_one) || listener == null
				|| data2Sign == null || data2Sign.size() == 0
				|| StorageUtils.isNullOrEmpty(ca_cert) || StorageUtils.isNullOrEmpty(hashAlg)) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		if (data2Sign.size() > 20) {
			throw new Exception("The size of list can not be greater than 20");
		}

		if (!hashAlg.equals("SM3")) {
			throw new Exception("signPKCS7_SM2:hashAlg" + hashAlg + "not supported");
		}

		final boolean[] errOut = new boolean[] { false };
		final HashMap<String, String> resData = new HashMap<String, String>();

		// Unlike signSm2Batch, items are not checked for a 32-byte length; any non-empty decoded
		// content is signed.
		byte[] plaintext = StorageUtils.base64Decode(data2Sign.get(0));
		if (plaintext == null || plaintext.length == 0) {
			listener.onError(0, "0X00400000");
			return;
		}

		// The same chaining as signSm2Batch: item 0 first, then the rest in parallel, sharing the
		// map and the failure flag.
		startSignRequest(0, position, serviePhone, servieAlias, userDN, Denpassword_one,
				plaintext, ca_cert, hashAlg, new BatchItemListener()
		{
			@Override
			public void onSuccess(int index, String result) {
				resData.put(String.valueOf(index), result);

				if (1 == data2Sign.size()) {
					resData.put(String.valueOf(index), result);
					postBatchResult(resData);
					return;
				}
				
				for (int i = 1; i < data2Sign.size(); i++) {
					byte[] plaintext = StorageUtils.base64Decode(data2Sign.get(i));
					if (plaintext == null || plaintext.length == 0) {
						errOut[0] = true;
						postBatchError(i, "0X00400000");
						continue;
					}

					startSignRequest(i, position, serviePhone, servieAlias, userDN, Denpassword_one,
							plaintext, ca_cert, hashAlg, new BatchItemListener()
					{
						@Override
						public void onSuccess(int index, String result) {
							resData.put(String.valueOf(index), result);

							if (!errOut[0] && resData.size() == data2Sign.size()) {
								postBatchResult(resData);
							}
						}

						@Override
						public void onError(int index, String errorCode) {
							if (!errOut[0]) {
								errOut[0] = true;
								postBatchError(index, errorCode);
							}
						}
					});
				}
			}

			@Override
			public void onError(int index, String errorCode) {
				errOut[0] = true;
				postBatchError(index, errorCode);
			}
		});

		bindBatchListener(listener);
	}

	// interface
	@SneakyThrows
	public void fetchAndVerifyPublicKey(
			String position, String serviePhone, String datetime, @NonNull String servieAlias,
			@NonNull String Denpassword_one, @NonNull String newPassword, @NonNull final BaseListener listener)
	{
		// Despite its name, on success this method changes the password protecting the stored
		// secret after checking the key state; servieAlias plays the role the DN plays elsewhere.
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(servieAlias)
				|| listener == null || StorageUtils.isNullOrEmpty(Denpassword_one) || StorageUtils.isNullOrEmpty(newPassword)) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		String pubKeyStored = null;
		HashMap<String, String> pubMap = StorageUtils.loadPubKeyMap(this.context, servieAlias, "SM2", 256);
		if (pubMap != null) {
			pubKeyStored = pubMap.get("PUBKEY");
		}

		if (StorageUtils.isNullOrEmpty(pubKeyStored)) {
			listener.onError("0X00310000");
			return;
		}

		final String pubKeyStored_result = pubKeyStored;
		PostModelimpl modelimp = new PostModelimpl(this.context, position, datetime);
		modelimp.getInfo(servieAlias, 256, "SM2", new IInfoListener() {
			@Override
			public void onSuccess(InfoBaseDataBean data) {
				String pubKeyFetched = data.info.publicKey;
				// The server's copy of the public key must match the stored base64 string exactly.
				if (!pubKeyFetched.equals(pubKeyStored_result)) {
					postBaseResult(101, "0X00330000");
					return;
				}			

				if (!StorageUtils.hasKeyFiles(context, servieAlias, "SM2", 256)) {
					postBaseResult(101, "0X00320000");
					return;
				}

				// hashone and hashtwo come from the old password, hashthree and hashfour from the
				// new one. The server receives hashone and hashthree, while storage is re-keyed
				// from hashtwo to hashfour.
				String hashone = sm3Hash(Denpassword_one + servieAlias);
				String hashthree = sm3Hash(newPassword + servieAlias);
				String hashtwo = sm3Hash(Denpassword_one + "0" + servieAlias);
				String storedSecret = recoverSecret(servieAlias, hashtwo);

				// The secret must decrypt under the old password before any request is sent, or
				// the change is refused.
				if (storedSecret.isEmpty() || (StorageUtils.base64Decode(storedSecret) == null)) {
					postBaseResult(101, "0X00400000");
					return;
				}

				final String storedSecret_result = storedSecret;
				final RequestSender postSender = new RequestSender(context);

				postSender.sendChangePasswordRequest(position, serviePhone, datetime, servieAlias, hashone, hashthree, getAndroidId(), 
						new Callback() {

							@Override
							public void onSuccess(Object obj) {
								// The server is contacted before storage is rewritten; if the save
								// then fails, the error code is posted and the stored entry may
								// still be under the old password.
								String hashfour = sm3Hash(newPassword + "0" + servieAlias);

								// The same secret text is saved under the new digest with the
								// current Android ID, so the old password no longer recovers it.
								if (saveSecret(servieAlias, hashfour, storedSecret_result, getAndroidId())) {
									postBaseResult(100, "");
								} else {
									postBaseResult(101, "0X00300000");
								}
							}

							@Override
							public void onError(String errorCode) {
								postBaseResult(101, errorCode);
							}

						});
			}

			@Override
			public void onError(String errorCode) {
				postBaseResult(101, errorCode);
			}
		});

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public void submitSignature(
			String position, String serviePhone, String datetime, String servieAlias,
			byte[] data, byte[] sig, final BaseListener listener)
	{
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(servieAlias)
				|| sig == null || sig.length == 0 || listener == null
				|| data == null || data.length == 0) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		// data must be 32 bytes and sig 64 bytes; both are sent base64-encoded and the local key
		// is not used.
		if (data.length != 32) {
			throw new Exception("wrong plaintext length:" + data.length);
		}

		if (sig.length != 64) {
			throw new Exception("wrong signature length: length of SM2 signature ," +
					"can't be " + sig.length + ". only can be byte[64], please check length.");
		}

		RequestSender postSender = new RequestSender(context);
		postSender.sendSignatureRequest(position, serviePhone, datetime, servieAlias,
				StorageUtils.base64Encode(data),
				StorageUtils.base64Encode(sig),
				this.getAndroidId(), new Callback()
				{
					@Override
					public void onSuccess(Object data) {
						postBaseResult(100, "");
					}

					@Override
					public void onError(String errCode) {
						postBaseResult(101, errCode);
					}
				});

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public void verifyDataSignature(
			String servieAlias,
			byte[] data, byte[] sig,
			final BaseListener listener)
	{
		if (StorageUtils.isNullOrEmpty(servieAlias)
				|| data == null || data.length == 0
				|| sig == null || sig.length == 0
				|| listener == null) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		// The same 32-byte data and 64-byte signature rules as submitSignature, but verification
		// runs locally with no server call.
		if (data.length != 32) {
			throw new Exception("wrong plaintext length:" + data.length);
		}

		if (sig.length != 64) {
			throw new Exception("wrong signature length: length of SM2 signature ," +
					"can't be " + sig.length + ". only can be byte[64], please check length.");
		}

		HashMap<String, String> pubMap = StorageUtils.loadPubKeyMap(this.context, servieAlias, "SM2", 256);
		String pubKeyStored = null;
		if (pubMap != null) {
			pubKeyStored = pubMap.get("PUBKEY");
		}
		// The stored key is decoded before the checks below and must give exactly 64 bytes, X in
		// the first 32 and Y in the last 32.
		byte[] pubKey = StorageUtils.base64Decode(pubKeyStored);

		if (pubKeyStored == null || pubKeyStored.isEmpty()
				|| pubKey == null || pubKey.length != 64) {
			listener.onError("0X00320000");
			return;
		}

		byte[] pubKey_x = new byte[32];
		byte[] pubKey_y = new byte[32];
		System.arraycopy(pubKey, 0, pubKey_x, 0, 32);
		System.arraycopy(pubKey, 32, pubKey_y, 0, 32);

		KeyBuilder kb = new KeyBuilder();
		kb.setBits(256);
		kb.setX(pubKey_x);
		kb.setY(pubKey_y);

		byte[] M = data;
		byte[] pub_key = kb.build();
		byte[] signature = sig;

		// Completes synchronously: the listener is called directly, not through a handler, so the
		// shared handler field is left untouched.
		boolean verify_result = this.verifySignature(M, pub_key, signature);

		if (!verify_result) {
			listener.onError("0X00340000");
			return;
		}

		listener.onSuccess("");
	}

	// interface
	@SneakyThrows
	public void validateKeyPair(
			String servieAlias, String datetime, String position,
			@NonNull final BaseListener listener)
	{
		if (StorageUtils.isNullOrEmpty(datetime) || StorageUtils.isNullOrEmpty(servieAlias) || listener == null) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		String pubKeyStored = null;
		HashMap<String, String> pubMap = StorageUtils.loadPubKeyMap(this.context, servieAlias, "SM2", 256);
		if (pubMap != null) {
			pubKeyStored = pubMap.get("PUBKEY");
		}

		// A missing stored key fails synchronously, yet a handler is still bound below with this
		// listener.
		if (StorageUtils.isNullOrEmpty(pubKeyStored)) {
			listener.onError("0X00310000");
		} else {
			final String pubKeyStored_result = pubKeyStored;
			PostModelimpl modelimp = new PostModelimpl(this.context, datetime, position);
			modelimp.getInfo(servieAlias, 256, "SM2", new IInfoListener() {
				@Override
				public void onSuccess(InfoBaseDataBean data) {
					String pubKeyFetched = data.info.publicKey;
					// The fetched key must match the stored string exactly, and the local key
					// files must exist for success.
					if (!pubKeyFetched.equals(pubKeyStored_result)) {
						postBaseResult(101, "0X00330000");
						return;
					}

					if (StorageUtils.hasKeyFiles(context, servieAlias, "SM2", 256)) {
						postBaseResult(100, "");
					} else {
						postBaseResult(101, "0X00320000");
					}
				}

				@Override
				public void onError(String errorCode) {
					postBaseResult(101, errorCode);
				}
			});
		}

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public void encryptData(
			String servieAlias, byte[] data,
			final BaseListener listener)
	{
		if (StorageUtils.isNullOrEmpty(servieAlias) || listener == null
				|| data == null || data.length == 0) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		String pubKeyStored = null;
		HashMap<String, String> pubMap = StorageUtils.loadPubKeyMap(this.context, servieAlias, "SM2", 256);
		if (pubMap != null) {
			pubKeyStored = pubMap.get("PUBKEY");
		}

		if (pubKeyStored == null || pubKeyStored.isEmpty()) {
			listener.onError("0X00320000");
			return;
		}

		byte[] pubKeyByte = StorageUtils.base64Decode(pubKeyStored);

		if (pubKeyByte == null || pubKeyByte.length == 0) {
			listener.onError("0X00400000");
			return;
		}

		// PublicKeyInfo parses the stored bytes into X and Y, and both must be non-empty; a parse
		// exception is swallowed and reported as a null key.
		PublicKeyInfo pubKey = null;
		try {
			pubKey = new PublicKeyInfo(pubKeyByte);
		} catch (Exception e) {
		}

		if (pubKey == null
				|| pubKey.getX() == null
				|| pubKey.getX().length == 0
				|| pubKey.getY() == null
				|| pubKey.getY().length == 0) {
			listener.onError("0X008c0000");
			return;
		}

		KeyBuilder key = new KeyBuilder();
		key.setBits(256);
		key.setX(pubKey.getX());
		key.setY(pubKey.getY());

		byte[] extpubkey = key.build();
		if (extpubkey == null || extpubkey.length == 0) {
			listener.onError("0X008d0000");
			return;
		}

		// Native encryption under the rebuilt key. The whole method completes synchronously, so
		// the listener is called directly.
		byte[] ciphertext = encrypt(key.build(), data);

		if (ciphertext == null || ciphertext.length == 0) {
			listener.onError("0X00810000");
			return;
		}

		listener.onSuccess(StorageUtils.base64Encode(ciphertext));
	}

	// interface
	@SneakyThrows
	public void modifyUserInfo(
			String position, String serviePhone, String datetime, String servieAlias, String userDN,
			final BaseListener listener)
	{
		// position, userDN, servieAlias and listener are required; success returns an empty
		// string.
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(userDN)
				|| StorageUtils.isNullOrEmpty(servieAlias) || listener == null) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		RequestSender sender = new RequestSender(context);
		sender.sendModifyRequest(position, serviePhone, datetime, servieAlias, userDN, this.getAndroidId(),
				new Callback()
				{
					@Override
					public void onSuccess(Object obj) {
						postBaseResult(100, "");
					}

					@Override
					public void onError(String errorCode) {
						postBaseResult(101, errorCode);
					}
				});

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public void checkSignStatus(
			String position, String serviePhone, String servieAlias, String userDN, String Denpassword_one,
			final BaseListener listener)
	{
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(userDN)
				|| StorageUtils.isNullOrEmpty(Denpassword_one) || listener == null) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		String hashone = sm3Hash(Denpassword_one + userDN);
		String hashtwo = sm3Hash(Denpassword_one + "0" + userDN);

		if (StorageUtils.isNullOrEmpty(hashone) || StorageUtils.isNullOrEmpty(hashtwo)) {
			listener.onError("0X00880000");
			return;
		}

		final String hashone_result = hashone;
		final String hashtwo_result = hashtwo;
		final String userDN_result = userDN;

		RequestSender sender = new RequestSender(context);
		sender.sendStatusRequest(position, serviePhone, servieAlias, userDN_result, hashone_result, this.getAndroidId(),
				new Callback()
				{
					@Override
					public void onSuccess(Object obj) {
						// Server success is not enough: the local secret must also be recoverable
						// with this password and the current Android ID.
						String secretString = recoverSecret(userDN_result, hashtwo_result);
						byte[] secret = StorageUtils.base64Decode(secretString);

						if (StorageUtils.isNullOrEmpty(secretString) || secret == null || secret.length == 0) {
							postBaseResult(101, "0X00310000");
							return;
						}

						postBaseResult(100, "");
					}

					@Override
					public void onError(String errorCode) {
						postBaseResult(101, errorCode);
					}
				});

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public void fetchCertificate(
			String position, String serviePhone, String datetime, String servieAlias,
			String userDN, final BaseListener listener)
	{
		if (StorageUtils.isNullOrEmpty(position) || StorageUtils.isNullOrEmpty(servieAlias)
				|| StorageUtils.isNullOrEmpty(userDN) || listener == null) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		// Here the digest is taken over userDN followed by servieAlias, with no password involved.
		String hashone = sm3Hash(userDN + servieAlias);
		RequestSender sender = new RequestSender(context);
		sender.sendFetchRequest(position, serviePhone, datetime, servieAlias, hashone, this.getAndroidId(), 
				new Callback()
				{
					@Override
					public void onSuccess(Object obj) {

						SocketResponseSM2Form ret = (SocketResponseSM2Form) obj;
						String certificate = ret.Data.responseInfo.cert;

						// A response without a certificate is reported as an error rather than as
						// an empty success.
						if (StorageUtils.isNullOrEmpty(certificate)) {
							postBaseResult(101, "0X00110000");
							return;
						}

						postBaseResult(100, certificate);
					}

					@Override
					public void onError(String errorCode) {
						postBaseResult(101, errorCode);
					}
				});

		bindBaseListener(listener);
	}

	// interface
	@SneakyThrows
	public boolean verifyRawSignature(byte[] m, byte[] sig)
	{
		// Returns the verification result directly; missing input throws through SneakyThrows
		// instead of returning false.
		boolean verifyResult = false;

		if (m == null || m.length == 0 || sig == null || sig.length == 0) {
			throw new Exception("parameterIsEmptyOrNull");
		}

		Pkcs7Signer parser = null;
		// sig is parsed as a PKCS#7 structure and m is supplied as its content before the
		// library's verify runs.
		parser = new Pkcs7Signer(sig);
		parser.update(m);
		verifyResult = parser.verify();

		return verifyResult;
	}

	// interface
	public boolean verifyCertSignature(byte[] ca, byte[] m, byte[] sig) throws SdkException
	{
		// Declares SdkException explicitly, unlike the other public methods, which rely on
		// SneakyThrows.
		if (ca == null || m == null || m.length == 0 || ca.length == 0 || sig == null || sig.length == 0) {
			throw new SdkException("parameterIsEmptyOrNull");
		}

		if (m.length != 32) {
			throw new SdkException("wrong plaintext length:" + m.length);
		}

		if (sig.length != 64) {
			throw new SdkException("wrong signature length: length of SM2 signature ," +
					"can't be " + sig.length + ". only can be byte[64], please check length.");
		}

		Sm2Certificate sm =  null;
		try {
			sm = Sm2Certificate.parse(ca);
		}
		catch (IOException ioe)
		{
			throw new SdkException("the format of cert is incorrect,please check the format");
		}

		Sm2PublicKey publicKey = null;
		try {
			// Re-decodes the certificate's public key into the SM2 key type so its encoded bytes
			// can be turned into a curve point.
			publicKey = Sm2PublicKey.decode(sm.getPublicKey().getEncoded());
		} catch (IOException e) {
			throw new SdkException("key transform NORMAL_ERROR");
		}
		byte[] key = publicKey.getEncoded();

		byte[] r = new byte[32];
		byte[] s = new byte[32];
		// The 64-byte signature is r followed by s, 32 bytes each.
		System.arraycopy(sig, 0, r, 0, r.length);
		System.arraycopy(sig, r.length,s, 0, s.length);

		BigInteger signR = BigUtils.toBigInteger(r);
		BigInteger signS = BigUtils.toBigInteger(s);

		// prepend the uncompressed point marker
		if (key.length == 64)
		{
			// A 64-byte raw key becomes 65 bytes with 0x04 in front, the SEC1 uncompressed form
			// decodePoint accepts; keys of other lengths are passed unchanged.
			byte[] pk1=new byte[key.length+1];
			pk1[0] = 0x04;
			System.arraycopy(key,0,pk1,1,key.length);
			key = pk1;
		}

		Sm2Cipher cipher = Sm2Cipher.getInstance();
		org.bouncycastle.math.ec.ECPoint keyPoint = cipher.curve.decodePoint(key);

		Sm2CipherParams cipherParams = new Sm2CipherParams();
		cipherParams.r = signR;
		cipherParams.s =signS;

		cipher.verifyPoint(m, keyPoint, cipherParams.r, cipherParams.s, cipherParams);
		// The signature is accepted when the value verifyPoint leaves in cipherParams.computed
		// equals r.
		return cipherParams.r.equals(cipherParams.computed);
	}

	/**
	 * Implemented in the SM2Partition library loaded below; clientRegister and clientBusiness are
	 * always called with null here.
	 */
	private native byte[] clientRegister(byte[] e);
	private native byte[] clientBusiness(byte[] e);

	private native byte[] clientDecrypt(byte[] secret, byte[] c);
	private native String hashwithSM3(String string);
	private native byte[] combineSign(byte[] secret, byte[] nonce, byte[] parts);
	private native boolean verify(byte[] publicKey, byte[] m, byte[] sig);

	private native byte[] encrypt(byte[] publicKey, byte[] data);
	private native byte[] combineDecrypt(byte[] secondCipher, byte[] ciphertext);

	static {
		// Runs once when the class loads; if the library cannot be loaded, the class fails to
		// initialize and no method can be used.
		System.loadLibrary("SM2Partition");
	}

	private byte[] requestRegisterBlob() {
		// Registration-time blob; its random becomes the stored secret.
		return this.clientRegister(null);
	}

	private byte[] requestBusinessBlob() {
		// Per-operation blob whose random is the nonce passed to combineSign.
		return this.clientBusiness(null);
	}

	private String getAndroidId() {
		// Sent with every request and appended to the stored secret, so a change in this value
		// makes recoverSecret return empty.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

}
