package com.syvero.addressBook.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvero.toon.common.base.IBaseView;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BJAddressBookPresenterTest {

    @Test
    public void inviteSmsCarriesTheProductsText() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IBaseView view = new IBaseView() {
            @Override
            public Context getContext() {
                return activity;
            }
        };
        AddressBookListPresenter list = (AddressBookListPresenter) SpecialStartActivitiesUtil.getInstance()
                .getCurrentVersionObj(AddressBookListPresenter.class, view);
        list.inviteBySms("13900000001");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:13900000001", sms.getDataString());
        assertEquals(list.getSMS(), sms.getStringExtra("sms_body"));
        assertTrue(list.getSMS().endsWith("http://download.example/app/"));

        AddressBookDetailPresenter detail = (AddressBookDetailPresenter) SpecialStartActivitiesUtil.getInstance()
                .getCurrentVersionObj(AddressBookDetailPresenter.class, view);
        detail.sendMessage("13900000002");
        assertEquals(list.getSMS(), shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
    }
}
