/*
 * Base activity for runtime permissions. hasPermission is true only when every named permission is
 * granted, and also when none are named. requestPermissions asks with this class's own request
 * code, and onRequestPermissionsResult passes only results with that code to dispatchPermissions.
 * That helper, shared with BaseFragment, splits the results by grant and calls onPermissionGranted
 * and onPermissionDenied on the activity or fragment, each only with a non-empty list.
 */
package com.syvero.toon.common.base;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that asks for runtime permissions and hears back through onPermissionGranted and
 * onPermissionDenied.
 */
public class PermissionActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSIONS = 0x7e;

    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            dispatchPermissions(this, permissions, grantResults);
        }
    }

    /** Splits a permission result into the granted and the denied and hands both on. */
    static void dispatchPermissions(Object target, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // The arrays are read in parallel, grantResults[i] being the result for permissions[i];
        // for example, camera granted and location denied give one call to each callback.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // Any target that is not a BaseFragment is taken to be a PermissionActivity.
        if (target instanceof BaseFragment) {
            if (!granted.isEmpty()) ((BaseFragment) target).onPermissionGranted(granted);
            if (!denied.isEmpty()) ((BaseFragment) target).onPermissionDenied(denied);
        } else {
            if (!granted.isEmpty()) ((PermissionActivity) target).onPermissionGranted(granted);
            if (!denied.isEmpty()) ((PermissionActivity) target).onPermissionDenied(denied);
        }
    }

    public void onPermissionGranted(List<String> permissions) {
    }

    public void onPermissionDenied(List<String> permissions) {
    }
}
