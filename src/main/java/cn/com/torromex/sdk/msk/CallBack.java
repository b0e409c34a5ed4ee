package cn.com.torromex.sdk.msk;

import cn.com.torromex.sdk.msk.module.ErrorInfo;

/** The result of one SDK call: a value, or what went wrong. */
public interface CallBack<T> {
    void onSuccess(T t);

    void onError(ErrorInfo errorInfo);
}
