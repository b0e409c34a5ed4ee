package com.syvero.toonauth.authentication.bean;

import java.util.List;

/**
 * The e-cards the user holds, each with its name and icon (Base64 image).
 */
public class AuthenticationCardBean {
    private List<EcardIconsInfoListBean> ecardIconsInfoList;

    public List<EcardIconsInfoListBean> getEcardIconsInfoList() {
        return ecardIconsInfoList;
    }

    public static class EcardIconsInfoListBean {
        private String cardName;
        private String cardIcon;

        public String getCardName() {
            return cardName;
        }

        public String getCardIcon() {
            return cardIcon;
        }
    }
}
