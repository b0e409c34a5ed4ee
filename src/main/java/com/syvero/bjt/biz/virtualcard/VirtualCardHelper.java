/*
 * Drives a virtual-card SDK through RxJava chains: it initializes the SDK, reads the user number
 * from the real-name record, registers and initializes the SDK user, then loads cards and
 * certificates, fetches signatures and builds payment QR codes. Each outcome is recorded in
 * shared-preference flags, and a loaded master card is posted on RxBus. The singleton's sdk, user
 * and bjtNum fields are written by earlier chains and read by later ones, so registration or
 * initialization must have set them before card or certificate calls can use them. It also holds a
 * short debounce for opening web views.
 */
package com.syvero.bjt.biz.virtualcard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvero.bjt.biz.virtualcard.bean.QueryMasterECardBean;
import com.syvero.bjt.biz.virtualcard.bean.QueryMasterEcardInput;
import com.syvero.bjt.biz.virtualcard.utils.ECardSharedPreferencesUtil;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.toon.citycore.util.AppDisplayHelper;
import com.syvero.toon.citycore.util.DLog;
import com.syvero.toon.common.base.RxBus;
import com.syvero.toon.common.exception.RxError;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.toon.common.utils.AppContextUtils;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toon.common.utils.ToonMetaData;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.utils.RealNameAuthUtil;
import com.zcsmart.virtualcard.QrCodeResult;
import com.zcsmart.virtualcard.Result;
import com.zcsmart.virtualcard.SDKFactory;
import com.zcsmart.virtualcard.SDKUser;
import com.zcsmart.virtualcard.SignResult;
import com.zcsmart.virtualcard.User;
import com.zcsmart.virtualcard.UserInfo;
import com.zcsmart.virtualcard.VirtualCard;
import com.zcsmart.virtualcard.VirtualCert;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VirtualCardHelper {

	public static final String TAG = "VirtualCardHelper";
	//未配置TOON_DOMAIN时使用线上域名，否则使用测试域名
	private static final String V_CARD_DOMAIN = ToonMetaData.TOON_DOMAIN.equals("") ? "https://ecard.example" : "http://t200ecard.example";
	/**
	 * Appended to V_CARD_DOMAIN by loadMasterECard to form the master-card query request.
	 */
	private static final String V_CARD_URL = "/ecard/external/queryMasterEcard";

	public static final String TYPE_VIRTUAL_CARD = "virtualcard";
	public static final String TYPE_VIRTUAL_CERT = "virtualcert";

	/**
	 * Created lazily by getInstance; every caller shares the same sdk, user, bjtNum and pending
	 * web-view state through it.
	 */
	private static VirtualCardHelper instance = null;
	/**
	 * Set from outside; queryMasterECard URL-encodes it into the query input, so it must be set
	 * before that call.
	 */
	private String toonCode;
	/**
	 * Replaced whenever a chain emits a new SDKUser (init, register, device change);
	 * registerInitUser drops its stream when this is still null.
	 */
	private SDKUser sdk;
	/**
	 * Written only by qrCodePayInit on a successful init and by validateUserResult;
	 * getInitedValidUser reuses it only while the preference flag also says init succeeded.
	 */
	private User user;
	/**
	 * Filled from the real-name record by qrCodePayInit and isCurrentUserAuthed; register and
	 * userInit steps read it later, so they depend on one of those running first.
	 */
	private String bjtNum;
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that builds the
	 * singleton, and the delayed runnable runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Held only until the pending runnable runs; each openMessageDetail call overwrites it and
	 * url.
	 */
	private Activity activity;
	private String url;

	// 定时器  只保留最新的点击事件
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// A finished activity is skipped so no web view is opened on a screen that is closing.
			if (activity != null && !activity.isFinishing()) {
				AppDisplayHelper.openWebView(activity, url);
			}
			// Cleared after running so the helper stops holding the activity once the open has
			// been attempted.
			activity = null;
		}
	};

	public interface LoadCertificateSignCallback {
		void onLoadCertificateSignSuccess(SignResult signResult);
	}

	public interface LoadCertCallback {
		void onLoadCertSuccess(VirtualCert virtualCert);
	}

	private VirtualCardHelper() {

	}

	/**
	 * Not synchronized; the instance is created on first call and reused afterwards.
	 */
	public static VirtualCardHelper getInstance() {
		if (instance == null) {
			instance = new VirtualCardHelper();
		}
		return instance;
	}

	public void setToonCode(String toonCode) {
		this.toonCode = toonCode;
	}

	public void setSDK(SDKUser sdk) {
		this.sdk = sdk;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public interface QrCodePayInitCallback {
		void onQrCodePayInitSuccess(QrCodeResult qrCodeResult);
	}

	/**
	 * 获取付款二维码内容(加载虚拟卡成功后才可获取)
	 */
	public void qrCodePayInit(final String virtualNumber, final QrCodePayInitCallback callback) {
		// The application context is used for SDK init, so no Activity is held by the async chain.
		final Context context = AppContextUtils.getAppContext();
		DLog.d(TAG, "=====reloadVirtualQrCodeResult====");
		TNPUserNewAuditInfo userNewAuditInfo = RealNameAuthUtil.getInstance().readRealNameInfo();
		// Returns without calling the callback when there is no real-name record or no number in
		// it.
		if(userNewAuditInfo == null || userNewAuditInfo.getToonNo() == null){
			DLog.w(TAG, "====reloadVirtualQrCodeResult 当前用户未实名");
			return;
		}
		bjtNum = userNewAuditInfo.getToonNo();
		// An empty or null card number also returns before any SDK call, again without a callback.
		if (TextUtils.isEmpty(virtualNumber)) {
			DLog.e(TAG, "===reloadVirtualQrCodeResult failed , virtualNumber is null");
			return;
		}
		// Runs SDK init, user init with bjtNum, card load and QR generation in that order on an io
		// thread, then delivers the result on the main thread.
		getInitSDKObservable(context)
				.flatMap(new Func1<SDKUser, Observable<User>>() {
					@Override
					public Observable<User> call(SDKUser sdkUser) {
						setSDK(sdkUser);
						return sdkUser.userInit(bjtNum);
					}
				})
				.flatMap(new Func1<User, Observable<VirtualCard>>() {
					@Override
					public Observable<VirtualCard> call(User currentUser) {
						// The user is cached only on success, but loadCard is still attempted on
						// whatever User came back.
						if (currentUser.isSuccess()) {
							setUser(currentUser);
						}
						return currentUser.loadCard(virtualNumber);
					}
				})
				.filter(new Func1<VirtualCard, Boolean>() {
					@Override
					public Boolean call(VirtualCard virtualCard) {
						boolean isSuccess = virtualCard.isSuccess();
						if (isSuccess) {
							DLog.d(TAG, "===load virtualCard success");
						} else {
							DLog.e(TAG, "===load virtualCard failed");
						}
						return isSuccess;
					}
				})
				.flatMap(new Func1<VirtualCard, Observable<QrCodeResult>>() {
					@Override
					public Observable<QrCodeResult> call(VirtualCard virtualCard) {
						return virtualCard.qrCodePayInit(virtualNumber);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<QrCodeResult>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// Only messages containing "S008" skip the stack trace; the callback is
						// not called on any error.
						if (e.getMessage() != null && e.getMessage().contains("S008")) {
							DLog.e(TAG, "===onError.reloadVirtualQrCodeResult.正在加载中");
						} else {
							DLog.e(TAG, "===onError.reloadVirtualQrCodeResult.获取失败");
							e.printStackTrace();
						}
					}

					@Override
					public void onNext(QrCodeResult qrCodeResult) {
						// The callback is null-checked here, unlike in getCertificateSign and
						// loadCert.
						if (qrCodeResult.isSuccess()) {
							DLog.v(TAG, "===获取二维码信息成功：" + qrCodeResult.getQrCodeStr());
							if (callback != null) {
								callback.onQrCodePayInitSuccess(qrCodeResult);
							}
						} else {
							ToastUtil.showErrorToast("获取二维码失败");
							DLog.e(TAG, "===onNext.reloadVirtualQrCodeResult.获取失败:" + qrCodeResult.getRetCode());
						}
					}
				});
	}

	@NonNull
	private Observable<SDKUser> getInitSDKObservable(Context context) {
		return Observable.just(context)
                .flatMap(new Func1<Context, Observable<SDKUser>>() {
                    @Override
                    public Observable<SDKUser> call(Context context) {
                        return SDKFactory.getSingleton().sdkInit(context, "2001", "1.0");
                    }
                })
                .filter(new Func1<SDKUser, Boolean>() {
                    @Override
                    public Boolean call(SDKUser sdkUser) {
                        boolean isSuccess = sdkUser.isSuccess();
                        if (isSuccess) {
                            DLog.d(TAG, "===SDK 初始化 成功");
                            ECardSharedPreferencesUtil.getInstance().setVirtualCardSDKInitSuccess(true);
                        } else {
                            DLog.e(TAG, "===SDK 初始化 失败");
                            ECardSharedPreferencesUtil.getInstance().setVirtualCardSDKInitSuccess(false);
                        }
                        return isSuccess;

                    }
                });
	}

	/**
	 * Full registration sequence: SDK init, real-name check, register, a one-second pause, then
	 * user init, with the result passed to validateUserResult on the main thread.
	 */
	public void init(Context context) {
		DLog.d(TAG, "===start init...");
		getInitSDKObservable(context)
				.flatMap(new Func1<SDKUser, Observable<Boolean>>() {
					@Override
					public Observable<Boolean> call(SDKUser sdkUser) {
						setSDK(sdkUser);
						// isCurrentUserAuthed also stores bjtNum, which the register and init
						// steps below read, so this step must come first.
						return isCurrentUserAuthed();
					}
				})
				.filter(new Func1<Boolean, Boolean>() {
					@Override
					public Boolean call(Boolean isAuthed) {
						// An unauthenticated user ends the stream here without an error, so
						// onError is not reached.
						if (!isAuthed) {
							DLog.w(TAG, "===用户未实名");
                        }
						return isAuthed;
					}
				})
				.flatMap(new Func1<Boolean, Observable<SDKUser>>() {
					@Override
					public Observable<SDKUser> call(Boolean isAuthed) {
						UserInfo userinfo = buildRegisterInfo(bjtNum);
						return sdk.userRegister(bjtNum, userinfo);
					}
				})
				.delay(1000, TimeUnit.MILLISECONDS)
				.flatMap(new Func1<SDKUser, Observable<User>>() {
					@Override
					public Observable<User> call(SDKUser sdkUser) {
						setSDK(sdkUser);
						return sdkUser.userInit(bjtNum);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<User>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						if (e.getMessage() != null && e.getMessage().contains("S008")) {
							DLog.e(TAG, "===user register loading");
                        } else {
							DLog.e(TAG, "===初始化失败");
                        }
						e.printStackTrace();
					}

					@Override
					public void onNext(User user) {
						// The boolean result is ignored; what matters are its side effects of
						// caching the user, setting the flag or starting a device change.
						validateUserResult(user);
					}
				});
	}

	private boolean validateUserResult(User user) {
		// isSuccess is checked first, so getRetCode is read only for unsuccessful results; "C013"
		// is accepted the same way as success.
		if (user.isSuccess() || user.getRetCode().equals("C013")) {
			DLog.d(TAG, "===validateUserResult OK");
			setUser(user);
			ECardSharedPreferencesUtil.getInstance().setVirtualUserInitSuccess(true);
			return true;
		} else if (user.getRetCode().equals("C012")) {
			DLog.w(TAG, "===validateUserResult 用户已更换设备");
			userChangeDevice();
		}
		return false;
	}

	/**
	 * The record is read when this method is called, not when the returned Observable is
	 * subscribed, because the value is computed before Observable.just.
	 */
	private Observable<Boolean> isCurrentUserAuthed() {
		boolean isAuthed = false;
		TNPUserNewAuditInfo userNewAuditInfo = RealNameAuthUtil.getInstance().readRealNameInfo();

		if (userNewAuditInfo != null && userNewAuditInfo.getToonNo() != null) {
			bjtNum = userNewAuditInfo.getToonNo();
			isAuthed = true;
		}

		return Observable.just(isAuthed);
	}

	@NonNull
	private UserInfo buildRegisterInfo(String bjtNum) {
		UserInfo userinfo = new UserInfo();
		userinfo.setPidType("1");
		userinfo.setCell("11111111111");  //手机号
		userinfo.setPidCd(bjtNum);
		userinfo.setExtUserId(bjtNum);
		return userinfo;
	}

	/**
	 * No subscribeOn or observeOn is applied, so this chain starts on whichever thread called
	 * validateUserResult.
	 */
	private void userChangeDevice() {
		sdk.changeDevice("")
				.filter(new Func1<SDKUser, Boolean>() {
					@Override
					public Boolean call(SDKUser sdkUser) {
						// As in validateUserResult, success or "C013" counts as a completed
						// change, and only then is the new SDKUser stored.
						if (sdkUser.isSuccess() || sdkUser.getRetCode().equals("C013")) {
							DLog.v(TAG, "===用户更换设备.更换成功");
							setSDK(sdkUser);
							return true;
						} else {
							DLog.e(TAG, "===用户更换设备.更换失败:getRetCode=" + sdkUser.getRetCode());
						}
						return false;
					}
				})
				.flatMap(new Func1<SDKUser, Observable<User>>() {
					@Override
					public Observable<User> call(SDKUser sdkUser) {
						// Registration and init are repeated with the new device; if validation of
						// that user returns "C012" again, another device change starts.
						return registerInitUser();
					}
				})
				.subscribe(new Action1<User>() {
					@Override
					public void call(User user) {
						validateUserResult(user);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

	/**
	 * Signs with a validated user; an error sets the sign flag to false, while a non-success
	 * Result leaves the flag unchanged.
	 */
	public void signCert() {
		DLog.d(TAG, "===signCert");
		getInitedValidUser()
				.flatMap(new Func1<User, Observable<Result>>() {
					@Override
					public Observable<Result> call(User user) {
						return user.signCert();
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Result>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						DLog.v(TAG, "===签约失败");
						ECardSharedPreferencesUtil.getInstance().setIsVirtualCardSignCertSuccess(false);
						e.printStackTrace();
					}

					@Override
					public void onNext(Result result) {
						if (result.isSuccess()) {
							DLog.v(TAG, "===签约成功");
							ECardSharedPreferencesUtil.getInstance().setIsVirtualCardSignCertSuccess(true);
						}
					}
				});
	}

	private Observable<User> registerInitUser() {
		// bjtNum is set when registerInitUser is called, but the sdk null check runs only when the
		// value is emitted.
		return isCurrentUserAuthed()
				.filter(new Func1<Boolean, Boolean>() {
					@Override
					public Boolean call(Boolean isAuthed) {
						if (sdk == null) {
							DLog.e(TAG, "===SDK 未初始化");
							return false;
						}

						if (!isAuthed) {
							DLog.w(TAG, "===用户未实名");
						}

						return isAuthed;
					}
				})
				.flatMap(new Func1<Boolean, Observable<SDKUser>>() {
					@Override
					public Observable<SDKUser> call(Boolean isAuthed) {
						UserInfo userinfo = buildRegisterInfo(bjtNum);
						return sdk.userRegister(bjtNum, userinfo);
					}
				})
				.flatMap(new Func1<SDKUser, Observable<User>>() {
					@Override
					public Observable<User> call(SDKUser sdkUser) {
						setSDK(sdkUser);
						return sdkUser.userInit(bjtNum);
					}
				});
	}

	//获取二维码签名
	public void getCertificateSign(VirtualCert virtualCert, String cardId, String certType, final LoadCertificateSignCallback callback) {
		// Uses the given cert directly and does not go through getInitedValidUser, so no user
		// validation happens first.
		Observable<SignResult> signResultObservable = virtualCert.getCertificateSign(cardId, certType);
		signResultObservable
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<SignResult>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						ToastUtil.showErrorToast("获取二维码失败");
						DLog.e(TAG, "===getCertificateSign.获取失败");
						e.printStackTrace();
					}

					@Override
					public void onNext(SignResult signResult) {
						if (signResult.isSuccess()) {
							DLog.v(TAG, "===获取成功" + signResult.getCertificateSign());
							// The callback is called without a null check, so callers must pass a
							// non-null one.
							callback.onLoadCertificateSignSuccess(signResult);
						} else {
							ToastUtil.showErrorToast("获取二维码失败");
							DLog.e(TAG, "===getCertificateSign.获取失败");
						}
					}
				});
	}

	/**
	 * 加载证书
	 */
	public void loadCert(final String cardId, final LoadCertCallback loadCertCallback) {
		DLog.d(TAG, "===loadCert");
		// If no valid user is obtained, the stream ends empty and neither the callback nor an
		// error toast is triggered.
		getInitedValidUser()
				.flatMap(new Func1<User, Observable<VirtualCert>>() {
					@Override
					public Observable<VirtualCert> call(User user) {
						return user.loadCert(cardId);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<VirtualCert>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						ToastUtil.showErrorToast("获取二维码失败");
						DLog.e(TAG, "===loadCert.加载失败");
						e.printStackTrace();
					}

					@Override
					public void onNext(VirtualCert virtualCert) {
						if (virtualCert.isSuccess()) {
							loadCertCallback.onLoadCertSuccess(virtualCert);
						} else {
							ToastUtil.showErrorToast("获取二维码失败");
							DLog.e(TAG, "===loadCert.加载失败");
						}
					}
				});
	}

	@NonNull
	private Observable<User> getInitedValidUser() {
		// The cached user is reused only when both the persisted flag and the in-memory field are
		// set; otherwise a full register and init is built.
		boolean isUserInitialized = ECardSharedPreferencesUtil.getInstance().isVirtualUserInitSuccess();

		DLog.d(TAG, "===initializedUserObservable :" + isUserInitialized);

		Observable<User> initializedUserObservable;
		if (isUserInitialized && user != null) {
			initializedUserObservable = Observable.just(user);
		} else {
			initializedUserObservable = registerInitUser();
		}

		// Every user, cached or new, passes through validateUserResult, so a rejected one produces
		// no item and no error for the caller.
		return initializedUserObservable.filter(new Func1<User, Boolean>() {
			@Override
			public Boolean call(User user) {
				return validateUserResult(user);
			}
		});
	}

	public void queryMasterECard() {
		try {
			DLog.d(TAG, "queryMasterECard , valid toonCode:"+ !TextUtils.isEmpty(toonCode));
			QueryMasterEcardInput input = new QueryMasterEcardInput();
			// URLEncoder declares a checked exception for the charset name; UTF-8 is a standard
			// charset on every Java platform, so the catch below exists only to satisfy the
			// compiler.
			input.setToonCode(URLEncoder.encode(toonCode, "UTF-8"));
			getQueryMasterECard(input)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<QueryMasterECardBean>() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							DLog.e(TAG, "===queryMasterECard failed");
							e.printStackTrace();
						}

						@Override
						public void onNext(QueryMasterECardBean ecard) {
							String virtualNumber = ecard.getVirtuaNumber();
							DLog.v(TAG, "===queryMasterECard ，virtualNumber = " + virtualNumber);
							// The number is persisted before loadCard runs, so it is stored even
							// if the card load then fails.
							ECardSharedPreferencesUtil.getInstance().putVirtualNumber(virtualNumber);
							loadCard(virtualNumber);
						}
					});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void loadCard(final String virtualCardNumber) {
		DLog.d(TAG, "===ZCSDK.loadCard , virtualCardNumber:" + virtualCardNumber);
		getInitedValidUser()
				.flatMap(new Func1<User, Observable<VirtualCard>>() {
					@Override
					public Observable<VirtualCard> call(User user) {
						return user.loadCard(virtualCardNumber);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<VirtualCard>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// Only an error clears the load flag; a non-success VirtualCard below only
						// logs and leaves the flag as it was.
						ECardSharedPreferencesUtil.getInstance().setVirtualCardLoadSuccess(false);
						DLog.e(TAG, "===母卡加载虚拟卡.加载失败");
						e.printStackTrace();
					}

					@Override
					public void onNext(VirtualCard virtualCard) {
						if (virtualCard.isSuccess()) {
							ECardSharedPreferencesUtil.getInstance().setVirtualCardLoadSuccess(true);
							DLog.v(TAG, "===母卡加载虚拟卡.加载成功:" + virtualCard);
							// A successful card is posted on RxBus so that any subscriber can pick
							// it up.
							RxBus.getInstance().send(virtualCard);
						} else {
							DLog.e(TAG, "===onNext 母卡加载虚拟卡.加载失败");
						}
					}
				});
	}

	private Observable<QueryMasterECardBean> getQueryMasterECard(QueryMasterEcardInput queryMasterECard) {
		// Turns the meta and bean pair into either the bean or an error through toObservable.
		return loadMasterECard(queryMasterECard)
				.flatMap(new Func1<Pair<MetaBean, QueryMasterECardBean>, Observable<QueryMasterECardBean>>() {
					@Override
					public Observable<QueryMasterECardBean> call(Pair<MetaBean, QueryMasterECardBean> pair) {
						return toObservable(pair);
					}
				});
	}

	private Observable<Pair<MetaBean, QueryMasterECardBean>> loadMasterECard(QueryMasterEcardInput queryMasterECard) {
		// The payload is turned into a string and parsed again with a new Gson into
		// QueryMasterECardBean, keeping the meta unchanged.
		return ToonServiceRxWrapper.getInstance().addGetStringRequest(V_CARD_DOMAIN, V_CARD_URL, queryMasterECard)
				.map(new Func1<Pair<MetaBean, Object>, Pair<MetaBean, QueryMasterECardBean>>() {
					@Override
					public Pair<MetaBean, QueryMasterECardBean> call(Pair<MetaBean, Object> metaBeanObjectPair) {
						Gson gson = new Gson();
						QueryMasterECardBean result = gson.fromJson(metaBeanObjectPair.second.toString(),
								new TypeToken<QueryMasterECardBean>() {
								}.getType());
						return new Pair<>(metaBeanObjectPair.first, result);
					}
				});
	}

	private <T> Observable<T> toObservable(Pair<MetaBean, T> pair) {
		// A null meta becomes RxError.create(-1, -1); code 0 emits the payload; any other code
		// becomes an error carrying that code and message, for example code 5 fails with 5 and the
		// server message.
		if (pair.first == null) {
			return Observable.error(RxError.create(-1, -1));
		} else if (pair.first.getCode() == 0) {
			return Observable.just(pair.second);
		} else {
			return Observable.error(
					RxError.create(1, pair.first.getCode(), pair.first.getMessage()));
		}
	}

	//延迟打开相关webview
	public void openMessageDetail(Activity activity, String url) {
		// Example: calls at t=0 and t=100 ms; the first runnable is removed at 100 ms, so only the
		// second url opens, at about 400 ms.
		handler.removeCallbacks(runnable);
		this.activity = activity;
		this.url = url;
		handler.postDelayed(runnable, 300);
	}

}
