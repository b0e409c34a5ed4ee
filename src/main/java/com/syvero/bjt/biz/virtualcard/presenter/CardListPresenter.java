/*
 * Loads a user's apps, card image and card list through CardListModel and hands them to the view,
 * keeping the last card list in mCards so that expanding, collapsing and removal can reuse it
 * without a new request. Every request goes through run, which subscribes on the io scheduler,
 * delivers on the main thread, shows the error message as a toast on failure, and adds the
 * subscription to mSubscriptions so onDestroyPresenter cancels them together.
 * getCardListFromServer, directly or through getCardList, has to run before a removal, because it
 * is the only place that sets the token a removal sends.
 */
package com.syvero.bjt.biz.virtualcard.presenter;

import com.syvero.bjt.biz.virtualcard.bean.AppListBean;
import com.syvero.bjt.biz.virtualcard.bean.EcardForWebpageListBean;
import com.syvero.bjt.biz.virtualcard.contract.CardListContract;
import com.syvero.bjt.biz.virtualcard.model.CardListModel;
import com.syvero.toon.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the e-card list for its screen and keeps the user's cards. The collapsed stack shows the
 * first three; expanding it adds the others, collapsing cuts it back.
 */
public class CardListPresenter implements CardListContract.Presenter {
    /**
     * Cards in the collapsed stack; addOneCard adds the cards from this index on, so with 5 cards
     * it adds indexes 3 and 4.
     */
    private static final int STACK_SIZE = 3;

    private final CardListContract.View mView;
    private final CardListModel mModel = new CardListModel();
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Replaced, not updated, by each list or removal reply; it starts empty so addOneCard and
     * setAllCardData can run before the first reply.
     */
    private List<EcardForWebpageListBean> mCards = new ArrayList<>();
    /**
     * Set by getCardListFromServer and sent with each removal; null until then.
     */
    private String mToken;

    public CardListPresenter(CardListContract.View view) {
        mView = view;
    }

    /**
     * Failures only show a toast with e.getMessage(); the view is not told and no state here
     * changes.
     */
    private <T> void run(Observable<T> call, Action1<T> onData) {
        mSubscriptions.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onData, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ToastUtil.showErrorToast(e.getMessage());
                    }
                }));
    }

    @Override
    public void getAppList(String token) {
        run(mModel.getAppList(token), new Action1<List<AppListBean>>() {
            @Override
            public void call(List<AppListBean> list) {
                // The app area shows only for a non-null, non-empty list, while setAppViewData
                // still receives the list even when it is null or empty.
                mView.hideOrShowAppView(list != null && !list.isEmpty());
                mView.setAppViewData(list);
            }
        });
    }

    @Override
    public void getCardList(String token) {
        run(mModel.getCardImage(token), new Action1<String>() {
            @Override
            public void call(String image) {
                mView.setCardImage(image);
            }
        });
        // The image and list requests run side by side, so their replies may reach the view in
        // either order.
        getCardListFromServer(token);
    }

    @Override
    public void getCardListFromServer(String token) {
        mToken = token;
        run(mModel.getCardList(token), new Action1<CardListModel.CardList>() {
            @Override
            public void call(CardListModel.CardList list) {
                // keep must run first: it replaces mCards and passes the QR bean before
                // setCardViewData reads mCards.
                keep(list);
                mView.setCardViewData(mCards);
            }
        });
    }

    private void keep(CardListModel.CardList list) {
        // A reply without a list becomes an empty list, so mCards is never null for addOneCard and
        // setAllCardData.
        mCards = list.ecardForWebpageList != null ? list.ecardForWebpageList : new ArrayList<EcardForWebpageListBean>();
        mView.setQRBean(list.qrCode);
    }

    @Override
    public void setSilentLockToModel(String token, int silent) {
        run(mModel.setSilentLock(token, silent), new Action1<Integer>() {
            @Override
            public void call(Integer silent) {
                mView.setSilentLockToView(silent);
            }
        });
    }

    @Override
    public void setAllCardData(boolean isAll) {
        // Acts only when the requested state differs from the view's flag, so a repeated call with
        // the same value does nothing.
        if (mView.getFlag() != isAll) {
            mView.setFlag(isAll);
            // Collapsing resets the view to the kept list; expanding only sets the flag and leaves
            // adding the extra cards to addOneCard.
            if (!isAll) {
                mView.setCardViewData(mCards);
            }
        }
    }

    @Override
    public void addOneCard() {
        // The expand animation has ended: the stack is open even when its cards never reached
        // their full height on the way.
        mView.setFlag(true);
        // Starts at STACK_SIZE because the first three cards are already shown; with three or
        // fewer cards the loop adds nothing.
        for (int i = STACK_SIZE; i < mCards.size(); i++) {
            mView.addOneCardToView(mCards.get(i));
        }
    }

    @Override
    public void delOncCardByEcardId(String ecardId) {
        // Each removal sends exactly one key, the other one as null.
        remove(ecardId, null);
    }

    @Override
    public void delOncCardByEcardTypeCode(String ecardTypeCode) {
        remove(null, ecardTypeCode);
    }

    private void remove(String ecardId, String ecardTypeCode) {
        run(mModel.removeCard(mToken, ecardId, ecardTypeCode), new Action1<CardListModel.CardList>() {
            @Override
            public void call(CardListModel.CardList list) {
                keep(list);
                // The reply is the list after removal, so mCards is replaced with it and the view
                // refreshed with the new list.
                mView.refreshCardList(mCards);
            }
        });
    }

    @Override
    public void onDestroyPresenter() {
        // unsubscribe, unlike clear, leaves the CompositeSubscription closed, and RxJava
        // unsubscribes anything added to it later at once, so no request call should follow this.
        mSubscriptions.unsubscribe();
    }
}
