/*
 * Supplies AddressBookListPresenter with a fixed SMS text through its getSMS hook, identical in
 * behaviour to BJAddressBookListPresenter apart from the class name.
 */
package com.syvero.addressBook.presenter;

import com.syvero.toon.common.base.IBaseView;

public class BJAddressBookListNewPresenter extends AddressBookListPresenter {
    public BJAddressBookListNewPresenter(IBaseView view) {
        super(view);
    }

    /**
     * The literal is the same one used by the other two presenters, so a text change has to be
     * made in each.
     */
    @Override
    protected String getSMS() {
        return "\u653f\u6c11\u4e92\u52a8\uff0c\u5feb\u6377\u529e\u4e8b\uff1b\u5361\u8bc1\u5408\u4e00\uff0c\u7545\u4eab\u670d\u52a1\uff1b\u4fbf\u6c11\u60e0\u6c11\uff0c\u4eab\u4f60\u6240\u60f3\u3002\u5feb\u6765\u52a0\u5165\u6613\u529e\uff0c\u6211\u5728\u7b49\u4f60\uff5e\u4e0b\u8f7d\u5730\u5740\uff1ahttp://download.example/app/";
    }

}
