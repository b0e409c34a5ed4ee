package com.syvero.toonauth.authentication.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvero.toon.MainActivity;

/**
 * Opens the main frame.
 */
public class MainProvider {

    public void openMainActivityFromMenu(Context context, int menuIndex) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_MENU_INDEX, menuIndex);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
