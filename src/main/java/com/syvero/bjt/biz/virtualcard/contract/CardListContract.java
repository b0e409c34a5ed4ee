/*
 * Pairs the e-card list screen with its presenter. The presenter takes the token-based loads and
 * edits (apps, the card list, the auto-authorization lock, adding and removing cards) and pushes
 * results back through the View's setters. The View receives its presenter through setPresenter.
 */
package com.syvero.bjt.biz.virtualcard.contract;

import android.content.Context;

import com.syvero.bjt.biz.virtualcard.bean.AppListBean;
import com.syvero.bjt.biz.virtualcard.bean.EcardForWebpageListBean;
import com.syvero.bjt.biz.virtualcard.view.CardListActivity;

import java.util.List;

/**
 * The e-card list: the screen shows the apps, the card image, the card stack and the lock; the
 * presenter loads them and keeps the stack's cards.
 */
public interface CardListContract {

    interface View {
        void setPresenter(Presenter presenter);

        Context getContext();

        void hideOrShowAppView(boolean isShow);

        void setAppViewData(List<AppListBean> list);

        void setCardImage(String imgBase64);

        void setCardViewData(List<EcardForWebpageListBean> list);

        void setFlag(boolean flag);

        boolean getFlag();

        void addOneCardToView(EcardForWebpageListBean bean);

        void clickBottom();

        void refreshCardList(List<EcardForWebpageListBean> list);

        /**
         * Takes an int like CardListModel's setting, where 1 means on.
         */
        void setSilentLockToView(int isSilent);

        void setQRBean(CardListActivity.QRCodeBean qrBean);
    }

    interface Presenter {
        void getAppList(String token);

        void getCardList(String token);

        void getCardListFromServer(String token);

        void setSilentLockToModel(String token, int silent);

        void setAllCardData(boolean isAll);

        void addOneCard();

        /**
         * A card can be removed two ways: by its id, or by its type code, which the list bean
         * leaves empty for other cards.
         */
        void delOncCardByEcardId(String ecardId);

        void delOncCardByEcardTypeCode(String ecardTypeCode);

        void onDestroyPresenter();
    }
}
