package com.syvero.toon.message.chat.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syvero.toon.common.base.BaseActivity;

/**
 * Holds the group member picker; its extras are the picker's arguments and the picked members
 * ("feeds") go back to the caller.
 */
public class ChatSelectGroupMembersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment picker = new ChatSelectGroupMembersFragment();
            picker.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commit();
        }
    }
}
