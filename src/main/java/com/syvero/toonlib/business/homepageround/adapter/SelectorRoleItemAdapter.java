/*
 * Lists home-page roles in a RecyclerView, with a fixed first row for the city home page ahead of
 * the roles in mList, so adapter position n shows list item n - 1. mRole holds the selected role,
 * and each bind marks the row whose role equals it. The fixed row's role is null, so it is the one
 * marked while no role is set. A click, taken only when CommonUtils reports a network, stores the
 * row's role, rebinds every row and passes the row's bean to the listener, or null for the fixed
 * row.
 */
package com.syvero.toonlib.business.homepageround.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvero.toonlib.R;
import com.syvero.toonlib.business.homepageround.bean.RoleBean;
import com.syvero.toonlib.business.homepageround.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectorRoleItemAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<RoleBean> mList;
    private String mRole;
    private OnSpecialChooseClickListener specialChooseClickListener;

    public SelectorRoleItemAdapter(Context context, OnSpecialChooseClickListener listener){
        mContext = context;
        this.specialChooseClickListener = listener;
        mList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_selector_role_view, parent, false);
        return new SHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SHolder sHolder = (SHolder)holder;
        RoleBean roleBean = null;
        String role = null;
        // Row 0 has no bean and a null role, so it stays selected whenever mRole is null.
        if(position == 0){
            sHolder.name.setText("泸州通首页");
        }else {
            roleBean = mList.get(position - 1);
            role = roleBean.getRole();
            sHolder.name.setText(roleBean.getTitle() + "首页");
        }
        if(TextUtils.equals(mRole, role)){
            sHolder.name.setSelected(true);
        }else {
            sHolder.name.setSelected(false);
        }
        // These copies exist because the click listener can only capture effectively final locals.
        String finalRole = role;
        RoleBean finalRoleBean = roleBean;
        sHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the click is ignored and the selection does not move.
                if(CommonUtils.getNetStatus(mContext)){
                    setRole(finalRole);
                    if(specialChooseClickListener != null) specialChooseClickListener.onClick(finalRoleBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the fixed entry, so an empty list still shows a single row.
        return mList == null? 0 : mList.size() + 1;
    }

    public void setList(List<RoleBean> list){
        // A null list becomes empty, keeping getItemCount and onBindViewHolder on the size + 1
        // path.
        mList = list == null? new ArrayList<RoleBean>() : list;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with just this bean, giving two rows: the fixed entry and this role.
     */
    public void setList(RoleBean roleBean){
        List<RoleBean> list = new ArrayList<>();
        list.add(roleBean);
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows so that both the old and the new selection redraw.
     */
    public void setRole(String role){
        mRole = role;
        notifyDataSetChanged();
    }

    private class SHolder extends RecyclerView.ViewHolder{

        private TextView name;

        public SHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.choose_item);
        }
    }

    public interface OnSpecialChooseClickListener{
        void onClick(RoleBean roleBean);
    }
}
