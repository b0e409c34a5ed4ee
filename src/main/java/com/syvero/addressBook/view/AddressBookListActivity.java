/*
 * Lists each phone number in the device contacts with its contact's name, once READ_CONTACTS is
 * held or granted. A row's invite button starts an SMS through a presenter picked by
 * SpecialStartActivitiesUtil. A tap on the row opens AddressBookDetailActivity with that name and
 * number. The adapter created in onCreateContentView holds {name, number} pairs; load fills it and
 * both click paths read it, so load needs the content view built first.
 */
package com.syvero.addressBook.view;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.addressBook.presenter.AddressBookListPresenter;
import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.base.IBaseView;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;
import com.syvero.toon.common.utils.ToastUtil;

import java.util.List;

/**
 * The phone's address book (after READ_CONTACTS): each contact with an invitation by SMS; a tap
 * opens the contact's detail.
 */
public class AddressBookListActivity extends BaseTitleActivity implements IBaseView, AdapterView.OnItemClickListener {
    private AddressBookListPresenter mPresenter;
    /**
     * Each item is a two-element array: index 0 is the display name and index 1 is the number.
     */
    private ArrayAdapter<String[]> mAdapter;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setTitle(R.string.contact_address_book)
                .setBackButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();
    }

    @Override
    protected View onCreateContentView() {
        mPresenter = (AddressBookListPresenter) SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(AddressBookListPresenter.class, this);
        ListView list = new ListView(this);
        list.setId(R.id.address_book_list);
        mAdapter = new ArrayAdapter<String[]>(this, R.layout.item_address_book) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, so its text and invite listener are set again for the
                // current item on every call.
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_address_book, parent, false);
                final String[] contact = getItem(position);
                ((TextView) row.findViewById(R.id.address_book_contact)).setText(contact[0] + "\n" + contact[1]);
                row.findViewById(R.id.address_book_invite).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes contact[1], the number; the name is only shown.
                        mPresenter.inviteBySms(contact[1]);
                    }
                });
                return row;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    protected void initDataForActivity() {
        // The contacts query needs this permission, so without it loading waits for
        // onPermissionGranted. A denial only shows a toast and leaves the list empty.
        if (hasPermission(Manifest.permission.READ_CONTACTS)) {
            load();
        } else {
            requestPermissions(Manifest.permission.READ_CONTACTS);
        }
    }

    @Override
    public void onPermissionGranted(List<String> permissions) {
        load();
    }

    @Override
    public void onPermissionDenied(List<String> permissions) {
        ToastUtil.showTextViewPrompt(R.string.address_book_denied);
    }

    /** Each phone number of the contacts, with its contact's name. */
    private void load() {
        // Gives one row per phone number, not per contact, sorted by display name. A contact with
        // two numbers therefore gives two list items with the same name.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        // When query returns null, nothing is added and the list stays empty.
        if (cursor == null) {
            return;
        }
        // The finally block closes the cursor even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                // ArrayAdapter notifies the ListView on each add by default, so rows appear as
                // they are read.
                mAdapter.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String[] contact = mAdapter.getItem(position);
        startActivity(new Intent(this, AddressBookDetailActivity.class)
                .putExtra(AddressBookDetailActivity.EXTRA_NAME, contact[0]).putExtra(AddressBookDetailActivity.EXTRA_PHONE, contact[1]));
    }
}
