/*
 * Builds the contacts page and hands its data work to a ContactMainPresenter that gets this
 * fragment as its view. Each onShow asks the presenter for the real-name state and reloads the
 * contact list. showAuthenticationUI stores the returned level in mCertLevel, which decides where
 * a tap on the state text leads. The presenter is released in onDestroy.
 */
package com.syvero.toon.business.contact.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.addressBook.view.AddressBookListActivity;
import com.syvero.contact.contract.ContactMainContract;
import com.syvero.contact.presenter.ContactMainPresenter;
import com.syvero.relationship.view.BJFriendInviteActivity;
import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseFragment;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditInfo;
import com.syvero.toonauth.authentication.bean.TNPUserNewAuditStatus;
import com.syvero.toonauth.authentication.presenter.AuthenticationProvider;
import com.syvero.toonauth.authentication.view.AuthenticationIntroduceActivity;

/**
 * The contacts tab: the user's real-name state (a tap leads to authenticating or to the level
 * page), the government contacts and the friend invitation.
 */
public class BJContactMainFragment extends BaseFragment implements ContactMainContract.View, View.OnClickListener {
    private ContactMainPresenter mPresenter;
    private TextView mAuthView;
    /**
     * Null until showAuthenticationUI first runs; until then, onClick does nothing for the state
     * text.
     */
    private String mCertLevel;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(getActivity(), headerLayout).setTitle(R.string.contact_title).build();
    }

    @Override
    protected View onCreateContentView() {
        // Obtained through SpecialStartActivitiesUtil with this fragment passed in as the view.
        mPresenter = (ContactMainPresenter) SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(ContactMainPresenter.class, this);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.contact_main, null);
        mAuthView = content.findViewById(R.id.contact_auth);
        mAuthView.setOnClickListener(this);
        content.findViewById(R.id.contact_government).setOnClickListener(this);
        content.findViewById(R.id.contact_invite).setOnClickListener(this);
        content.findViewById(R.id.contact_address_book).setOnClickListener(this);
        return content;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Runs on every show, so a changed state or contact list appears on return. The layout
        // must hold a ContactListView with id contact_list.
        mPresenter.getAuthenticationState();
        ((ContactListView) getView().findViewById(R.id.contact_list)).load();
    }

    @Override
    public void onClick(View v) {
        // Ids not matched by the first three branches, the state text among them, fall through to
        // the level checks.
        if (v.getId() == R.id.contact_government) {
            mPresenter.loadGovernmentData();
        } else if (v.getId() == R.id.contact_invite) {
            startActivity(new Intent(getActivity(), BJFriendInviteActivity.class));
        } else if (v.getId() == R.id.contact_address_book) {
            startActivity(new Intent(getActivity(), AddressBookListActivity.class));
        } else if ("L1".equals(mCertLevel)) {
            // Level L1 leads to authenticating. Any other known level opens the level page, with
            // true passed only for L3.
            AuthenticationIntroduceActivity.startActivity(getActivity(), 0);
        } else if (mCertLevel != null) {
            new AuthenticationProvider().openAuthenticationInfo(getActivity(), "L3".equals(mCertLevel));
        }
    }

    /**
     * A dialog with only an OK button, which closes it.
     */
    public void showOneButtonNoticeDialog(String message) {
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public void showAuthenticationUI(TNPUserNewAuditInfo info, TNPUserNewAuditStatus status) {
        // status must not be null.
        mCertLevel = status.getCertLevel();
        // Example: level L2 with info shows contact_auth_pass formatted with the cert name and L2;
        // level L1, or no info, shows contact_auth_not.
        if ("L1".equals(mCertLevel) || info == null) {
            mAuthView.setText(R.string.contact_auth_not);
        } else {
            mAuthView.setText(getString(R.string.contact_auth_pass, info.getCertName(), mCertLevel));
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is released before super.onDestroy.
        mPresenter.onDestroyPresenter();
        super.onDestroy();
    }
}
