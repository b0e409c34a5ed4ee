package com.syvero.toon.governmentcontact.provider;

import android.app.Activity;
import android.content.Intent;

import com.syvero.toon.governmentcontact.view.GovernmentUnitActivity;

/**
 * Opens the government contacts: the units added, or the units to add under a parent unit.
 */
public class GovernmentProvider {

    public void openGovernmentContactList(Activity activity) {
        activity.startActivity(new Intent(activity, GovernmentUnitActivity.class));
    }

    public void openAddOtherGovernmentUnit(Activity activity, String mode, String parentId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GovernmentUnitActivity.class)
                .putExtra(GovernmentUnitActivity.EXTRA_MODE, mode)
                .putExtra(GovernmentUnitActivity.EXTRA_PARENT_ID, parentId), requestCode);
    }
}
