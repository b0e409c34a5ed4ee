/*
 * Declares the model calls of the password screens: a password check after login, and a
 * login-protection switch whose input has the same type as setting a password.
 */
package com.syvero.user.setting.contract;

import com.syvero.user.common.tnp.TNPUserCheckPasswordAfterLoginInput;
import com.syvero.user.common.tnp.TNPUserCheckPasswordAfterLoginOutput;
import com.syvero.user.common.tnp.TNPUserSetPasswordInput;

import rx.Observable;

public interface PasswordManagerContract {

    interface Model {
        Observable<TNPUserCheckPasswordAfterLoginOutput> checkPassword(TNPUserCheckPasswordAfterLoginInput input);

        Observable<Object> setSwitchStatus(TNPUserSetPasswordInput input);
    }
}
