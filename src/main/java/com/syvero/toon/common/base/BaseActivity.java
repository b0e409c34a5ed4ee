package com.syvero.toon.common.base;

/**
 * The base of the app's screens (an AppCompatActivity with the permission helpers).
 */
public class BaseActivity extends PermissionActivity {
}
