/*
 * Shows one push message (logo, title, description and the current time) over the lock screen,
 * turning the screen on and keeping it on while visible. The message arrives as a Serializable
 * extra, and onNewIntent swaps in a new one and redraws the same views through update(). Tapping
 * the notification layout asks for unlock: on a secure keyguard it launches the system credential
 * screen and finishes only on RESULT_OK, otherwise it finishes at once. getSmallIcon resolves a
 * drawable by name in the message's package and falls back to a bundled icon.
 */
package com.syvero.compat;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.push.third.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmHandlerActivity extends Activity {
	public final static int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0x1001;
	ImageView logoIv;
	TextView titleTv;
	TextView contentTv;
	TextView dateTv;
	PushMessage message;
	KeyguardManager mKeyguardManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_handler);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		logoIv = (ImageView) this.findViewById(R.id.ic_push_logo);
		titleTv = (TextView) this.findViewById(R.id.tv_push_title);
		contentTv = (TextView) this.findViewById(R.id.tv_push_content);
		dateTv = (TextView) this.findViewById(R.id.tv_push_date);

		this.findViewById(R.id.layout_notification).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						requestUnlock();
					}
				});
		// The sender must put a PushMessage under the key "msg", because update() reads its fields
		// straight away.
		message = (PushMessage) getIntent().getSerializableExtra("msg");
		update();
		// Assigning this after update() is fine, since click callbacks run only after onCreate
		// returns.
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
	}

	private void requestUnlock() {
		if (mKeyguardManager.isKeyguardSecure()) {
			showAuthenticationScreen();
		} else {
			openTargetChatAndFinish();
		}
	}

	private void openTargetChatAndFinish() {
		finish();
	}

	private void showAuthenticationScreen() {
		// createConfirmDeviceCredentialIntent exists only from API 21, so below that a tap on a
		// secure keyguard does nothing.
		if (Build.VERSION.SDK_INT >= 21) {
			Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent(
					null, null);
			// The intent is null when no secure lock is set up, and then nothing is launched.
			if (intent != null) {
				startActivityForResult(intent,
						REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode
				== REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
			if (resultCode == Activity.RESULT_OK) {
				// User entered the passcode successfully, you can proceed
				openTargetChatAndFinish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the screen whenever it leaves the foreground, so it never lingers behind other
		// activities.
		finish();
	}

	private void update() {
		logoIv.setImageResource(getSmallIcon(AlarmHandlerActivity.this,
				message.getPackageName()));
		titleTv.setText(message.getTitle());
		contentTv.setText(message.getDescription());
		// Formats the time update() runs, not the time the message was sent; five past nine in the
		// evening shows as 21:05.
		dateTv.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));

	}

	@Override
	protected void onNewIntent(Intent intent) {
		message = (PushMessage) intent.getSerializableExtra("msg");
		update();
	}

	private final static String SMALL_ICON_NAME = "toon_push_48";
	
	public static int getSmallIcon(Context context, String packageName) {
		int push_smallIcon = 0;
		try {
			Resources res = context.getResources();
			if (null != res) {
				// getIdentifier returns 0 when the package has no drawable with that name, and
				// that 0 triggers the fallback below.
				push_smallIcon = res.getIdentifier(SMALL_ICON_NAME, "drawable",
						packageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// fall back to the bundled icon when the package has none
		if (push_smallIcon == 0) {
			push_smallIcon = R.drawable.push_small;
		}

		return push_smallIcon;
	}

}
