/*
 * Settings screen whose handlers each take a View. The checkbox mirrors the show-window
 * preference, and toggling it saves the new value and then starts or stops FastService to match.
 * Other handlers open EditActivity, store pages or a share chooser. Back and close both return to
 * MainActivity and finish this screen.
 */
package com.valratix.images.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valratix.images.MainActivity;
import com.valratix.images.R;
import com.valratix.images.config.StoreLinks;
import com.valratix.images.controller.BaseActivity;
import com.valratix.images.util.PreferenceHelper;
import com.valratix.images.setting.edit.EditActivity;

public class SettingActivity extends BaseActivity {
	private CheckBox popupCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		this.popupCheckBox = findViewById(R.id.settings_popup_icon_checkbox);
		if (PreferenceHelper.isShowWindowEnabled(this)) {
			this.popupCheckBox.setChecked(true);
			return;
		}
		this.popupCheckBox.setChecked(false);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back goes through onSettingClose. If that throws, the message is logged to Firebase
	 * Analytics as an "Exception" event and the default back handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				onSettingClose(null);
				return true;
			} catch (Exception e) {
				Bundle b = new Bundle();
				b.putString("value", "SettingsActivity.onKeyDown : "
						+ e.getMessage());
				FirebaseAnalytics.getInstance(this.getBaseContext()).logEvent(
						"Exception", b);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onSettingClose(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		// Brings an existing MainActivity forward instead of creating another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);

		// Finishing keeps this screen off the back stack behind MainActivity.
		finish();
	}

	public void onSettingEdit(View v) {
		Intent intent = new Intent(this, EditActivity.class);
		// setFlags replaces any existing flags instead of adding to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	public void onSettingMore(View v) {
		try {
			// If no app can open the store link, the web page is tried next. A failure there is
			// not caught.
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(StoreLinks.developerPageUrl)));
		} catch (Exception e) {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(StoreLinks.developerWebPageUrl)));
		}
	}

	public void onSettingPopupable(View v) {
		// The new value is the inverse of the checkbox's current state. It is saved before
		// refreshService because that call reads the preference to decide whether to start or stop
		// the service.
		boolean enabled = !this.popupCheckBox.isChecked();
		PreferenceHelper.setShowWindowEnabled(this, enabled);
		this.popupCheckBox.setChecked(enabled);
		FastService.refreshService(this);
	}

	public void onSettingRate(View v) {
		try {
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse(StoreLinks.marketAppDetailsUrl)));
		} catch (Exception e) {
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse(StoreLinks.webAppDetailsUrl)));
		}
	}

	public void onSettingTellAFriend(View v) {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.SUBJECT", "");
		intent.putExtra("android.intent.extra.TEXT",
				getString(R.string.tell_a_friend_sms));
		// The chooser lets the user pick any app that accepts plain-text sends.
		startActivity(Intent.createChooser(intent,
				getString(R.string.tell_a_friend)));
	}

	public void onSettingWa(View v) {
		try {
			// A failure to open this link is only printed, with no fallback.
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse(StoreLinks.otherAppUrl)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
