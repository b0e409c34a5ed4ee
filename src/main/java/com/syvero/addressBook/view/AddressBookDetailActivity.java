/*
 * Shows one address-book contact, given by the name and phone extras that AddressBookListActivity
 * sets. The name becomes the header title and the number fills one row with an invite button. The
 * button asks a presenter, picked by SpecialStartActivitiesUtil for this screen, to start an SMS
 * to that number.
 */
package com.syvero.addressBook.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.addressBook.presenter.AddressBookDetailPresenter;
import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.base.IBaseView;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;

/**
 * One contact of the phone's address book: the name over the number, and an invitation by SMS.
 */
public class AddressBookDetailActivity extends BaseTitleActivity implements IBaseView {
    /**
     * These keys are read only from the starting intent, so a caller must set both for the title
     * and the number to show.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PHONE = "phone";

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setTitle(getIntent().getStringExtra(EXTRA_NAME))
                .setBackButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();
    }

    @Override
    protected View onCreateContentView() {
        // The presenter class is abstract, so the invitation's text comes from whatever subclass
        // getCurrentVersionObj returns. It is final so the click listener can capture it.
        final AddressBookDetailPresenter presenter = (AddressBookDetailPresenter) SpecialStartActivitiesUtil.getInstance()
                .getCurrentVersionObj(AddressBookDetailPresenter.class, this);
        final String phone = getIntent().getStringExtra(EXTRA_PHONE);
        LinearLayout content = new LinearLayout(this);
        View view = View.inflate(this, R.layout.item_address_book, null);
        content.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ((TextView) view.findViewById(R.id.address_book_contact)).setText(phone);
        view.findViewById(R.id.address_book_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendMessage(phone);
            }
        });
        return content;
    }
}
