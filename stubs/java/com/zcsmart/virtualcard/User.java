/*
 * Stand-in for the ZCSmart virtual card SDK: an initialised user (userId null when initialising
 * failed). Loads the user's virtual cards, signs the certificate agreement (a new EC key pair
 * kept by the vendor) and loads the certificate for a card.
 */
package com.zcsmart.virtualcard;

import java.util.concurrent.Callable;

import rx.Observable;

public class User extends Result {
    final String userId;

    User(String retCode, String userId) {
        super(retCode);
        this.userId = userId;
    }

    public Observable<VirtualCard> loadCard(final String number) {
        return Observable.fromCallable(new Callable<VirtualCard>() {
            @Override
            public VirtualCard call() {
                Vendor.Card card = number == null ? null : Vendor.CARDS.get(number);
                if (userId == null) {
                    return new VirtualCard(getRetCode(), null, null);
                }
                return card == null || !card.owner.equals(userId)
                        ? new VirtualCard(NO_CARD, null, null) : new VirtualCard(OK, number, card.key);
            }
        });
    }

    public Observable<Result> signCert() {
        return Observable.fromCallable(new Callable<Result>() {
            @Override
            public Result call() {
                Vendor.Account account = userId == null ? null : Vendor.ACCOUNTS.get(userId);
                if (account == null) {
                    return new Result(userId == null ? getRetCode() : NOT_REGISTERED);
                }
                account.certKey = Vendor.newKey();
                return new Result(OK);
            }
        });
    }

    public Observable<VirtualCert> loadCert(final String cardId) {
        return Observable.fromCallable(new Callable<VirtualCert>() {
            @Override
            public VirtualCert call() {
                Vendor.Account account = userId == null ? null : Vendor.ACCOUNTS.get(userId);
                if (account == null || account.certKey == null) {
                    return new VirtualCert(account == null ? NOT_REGISTERED : NOT_SIGNED, null, null);
                }
                return cardId == null || cardId.isEmpty() ? new VirtualCert(BAD_ARGUMENT, null, null)
                        : new VirtualCert(OK, cardId, account.certKey);
            }
        });
    }
}
