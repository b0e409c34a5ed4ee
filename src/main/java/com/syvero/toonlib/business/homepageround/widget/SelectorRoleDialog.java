/*
 * Shows the kept roles in a RecyclerView and reports the tapped role to one listener after
 * closing. The adapter holds which role is marked: the constructor sets it from the role saved in
 * HomePreferencesUtil, and setSelector or initDPF change it. show reloads the list each time.
 */
package com.syvero.toonlib.business.homepageround.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.syvero.toonlib.business.homepageround.adapter.SelectorRoleItemAdapter;
import com.syvero.toonlib.business.homepageround.bean.RoleBean;
import com.syvero.toonlib.business.homepageround.bean.RoleResponse;
import com.syvero.toonlib.business.homepageround.util.HomePreferencesUtil;

/**
 * Chooses the role whose home page is shown, from the roles the home page keeps.
 */
public class SelectorRoleDialog extends Dialog {

    public interface OnRoleDialogListener {
        void onDialogClick(RoleBean roleBean);
    }

    private final SelectorRoleItemAdapter mAdapter;
    private OnRoleDialogListener mListener;

    public SelectorRoleDialog(Context context) {
        super(context);
        mAdapter = new SelectorRoleItemAdapter(context, new SelectorRoleItemAdapter.OnSpecialChooseClickListener() {
            @Override
            public void onClick(RoleBean roleBean) {
                dismiss();
                if (mListener != null) {
                    mListener.onDialogClick(roleBean);
                }
            }
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(mAdapter);
        setContentView(list);
        RoleBean saved = HomePreferencesUtil.getInstance().getSelectorRole();
        // No saved role passes null, which setSelector's note gives as the city's own page.
        mAdapter.setRole(saved == null ? null : saved.getRole());
    }

    public void setOnDialogListener(OnRoleDialogListener listener) {
        mListener = listener;
    }

    /** Marks the role chosen (null: the city's own page). */
    public void setSelector(String role) {
        mAdapter.setRole(role);
    }

    /**
     * roleBean must not be null; only its role string is used.
     */
    public void initDPF(RoleBean roleBean) {
        mAdapter.setRole(roleBean.getRole());
    }

    @Override
    public void show() {
        // Read at each show, so roles saved after the dialog was built still appear; a missing
        // RoleResponse hands the adapter null.
        RoleResponse roles = HomePreferencesUtil.getInstance().getRoles();
        mAdapter.setList(roles == null ? null : roles.getRoles());
        super.show();
    }
}
