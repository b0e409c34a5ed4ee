package com.syvero.bjt.biz.virtualcard.model;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvero.bjt.biz.virtualcard.bean.AppListBean;
import com.syvero.bjt.biz.virtualcard.bean.EcardForWebpageListBean;
import com.syvero.bjt.biz.virtualcard.bean.TNPEcardDetailOfficialOutput;
import com.syvero.bjt.biz.virtualcard.view.CardListActivity;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.network.tooncloud.utils.PairlUtil;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.toonauth.authentication.utils.PersonTokenHeaderFactor;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * The e-card service: the user's authorization token for it, their apps, card image and cards,
 * the auto-authorization setting, a card's detail, claiming and removing a card. Every call
 * answers the data of a reply whose meta code is 0, else an RxError.
 */
public class CardListModel {

    /** The e-card service and its H5 pages. */
    public static String BEIJING_CARD_DOMAIN = "https://ecard.example";

    /** An authorization: the token (none while the user must still confirm) and the setting (1 on). */
    public static class Authorization {
        public String token;
        public int silent;
    }

    /** The user's cards and the card the QR button shows. */
    public static class CardList {
        public List<EcardForWebpageListBean> ecardForWebpageList;
        public CardListActivity.QRCodeBean qrCode;
    }

    private final Gson mGson = new Gson();

    public Observable<Authorization> authorize(String toonNo, boolean confirmed) {
        return call(true, "/ecard/app/authorize", params("toonNo", toonNo, "confirmed", confirmed), Authorization.class);
    }

    public Observable<List<AppListBean>> getAppList(String token) {
        return call(false, "/ecard/app/getAppList", params("token", token), new TypeToken<List<AppListBean>>() {
        }.getType());
    }

    public Observable<String> getCardImage(String token) {
        return call(false, "/ecard/app/getCardImage", params("token", token), String.class);
    }

    public Observable<CardList> getCardList(String token) {
        return call(false, "/ecard/app/getCardList", params("token", token), CardList.class);
    }

    public Observable<Integer> setSilentLock(String token, int silent) {
        return call(true, "/ecard/app/setSilent", params("token", token, "silent", silent), Integer.class);
    }

    public Observable<CardList> removeCard(String token, String ecardId, String ecardTypeCode) {
        return call(true, "/ecard/app/removeCard", params("token", token, "ecardId", ecardId, "ecardTypeCode", ecardTypeCode), CardList.class);
    }

    public Observable<TNPEcardDetailOfficialOutput> getCardDetail(String token, String ecardId) {
        return call(false, "/ecard/app/getCardDetail", params("token", token, "ecardId", ecardId), TNPEcardDetailOfficialOutput.class);
    }

    public Observable<Object> claimCard(String token, String ecardTypeCode) {
        return call(true, "/ecard/app/claimCard", params("token", token, "ecardTypeCode", ecardTypeCode), Object.class);
    }

    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    private <T> Observable<T> call(boolean post, String url, Map<String, Object> input, final Type type) {
        ToonServiceRxWrapper service = ToonServiceRxWrapper.getInstance();
        return (post ? service.addPostJsonRequestWithHeader(BEIJING_CARD_DOMAIN, url, input, PersonTokenHeaderFactor.createHeader())
                : service.addGetStringRequest(BEIJING_CARD_DOMAIN, url, input))
                .flatMap(new Func1<Pair<MetaBean, Object>, Observable<T>>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public Observable<T> call(Pair<MetaBean, Object> reply) {
                        // A text reply comes as is; any other is read back from its JSON.
                        T data = type == String.class ? (T) reply.second : (T) mGson.fromJson(reply.second.toString(), type);
                        return PairlUtil.toObservable(new Pair<>(reply.first, data));
                    }
                });
    }
}
