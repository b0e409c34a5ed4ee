/*
 * Robolectric test of the address book list and detail screens, backed by a stub contacts provider
 * that always returns two people. The first list launch answers the permission request with a
 * denial and expects a toast and an empty list. After the permission is granted, a new launch
 * lists both contacts. The invite button on a row must start an SMS intent to that row's number.
 * An item click opens the detail screen, whose invite button sends the same text to the second
 * number.
 */
package com.syvero.addressBook.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.syvero.addressBook.view.AddressBookDetailActivity;
import com.syvero.addressBook.view.AddressBookListActivity;
import com.syvero.toon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BJAddressBookPresenterTest {

    /** The phone's contacts: one number each. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses whatever projection the caller asks for, and MatrixCursor.addRow
            // rejects a row whose length differs from the column count. The screen therefore has
            // to query exactly two columns, name first and then number.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"张三", "13900000001"});
            cursor.addRow(new Object[]{"李四", "13900000002"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // The other overrides accept nothing: getType and insert return null, and delete and
            // update change 0 rows.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhoneContactIsInvitedFromTheListAndFromTheirDetailWithTheProductsText() {
        // Registering under the contacts authority sends the screen's contacts queries to this
        // stub.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AddressBookListActivity denied = Robolectric.buildActivity(AddressBookListActivity.class).setup().get();
        // Setting up the activity triggers the permission request, and its request code and
        // permissions are echoed back in the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling the main looper lets work posted after the denial run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未获得通讯录权限，无法读取手机联系人", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) denied.findViewById(R.id.address_book_list)).getCount());

        // The permission is granted on the application, so the next activity finds it already held
        // and queries the stub.
        shadowOf(denied.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddressBookListActivity activity = Robolectric.buildActivity(AddressBookListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.address_book_list);
        assertEquals(2, list.getCount());
        // getView for position 0 builds the first row, and clicking its invite button starts the
        // SMS intent.
        list.getAdapter().getView(0, null, list).findViewById(R.id.address_book_invite).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:13900000001", sms.getDataString());
        String text = sms.getStringExtra("sms_body");
        // Only the end of the SMS text is checked, and the whole text is kept so the detail
        // screen's text can be compared with it.
        assertTrue(text.endsWith("http://download.example/app/"));

        // Clicking position 1 selects the second contact, and the detail activity is built from
        // the intent that the list started.
        shadowOf(list).performItemClick(1);
        AddressBookDetailActivity detail = Robolectric.buildActivity(AddressBookDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.address_book_invite).performClick();
        sms = shadowOf(detail).getNextStartedActivity();
        assertEquals("smsto:13900000002", sms.getDataString());
        // The detail screen must send exactly the same text as the list does.
        assertEquals(text, sms.getStringExtra("sms_body"));
    }
}
