/*
 * Settings screen with two check boxes for the sound and shock message settings; each change is
 * passed at once to sp.saveSoundMessageStatus or sp.saveShockMessageStatus. onResume loads the
 * stored states back into the boxes. A ringtone picked and returned for request ButtonNotification
 * becomes the default notification sound.
 */
package com.wk.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.config.Cons;

public class VoiceActivity extends BaseActivity implements View.OnClickListener,Cons, CompoundButton.OnCheckedChangeListener {

	/**
	 * Request code that onActivityResult checks for a ringtone pick.
	 */
	public static final int ButtonNotification = 0x02;
	private TextView title_text_tv, title_left_btn;
	private CheckBox toggleButton1, toggleButton2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_voice);
		
		initContent();
	}

	private void initContent() {
		title_text_tv = (TextView) findViewById(R.id.title_text_tv);
		title_text_tv.setText(R.string.message_tip_title);

		title_left_btn = (TextView) findViewById(R.id.title_left_btn);
		title_left_btn.setText(R.string.mine_title_name);

		title_left_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_button_back_default, 0, 0, 0);

		toggleButton1 = (CheckBox) findViewById(R.id.toggleButton1);
		toggleButton2 = (CheckBox) findViewById(R.id.toggleButton2);

		toggleButton2.setOnCheckedChangeListener(this);
		toggleButton1.setOnCheckedChangeListener(this);

		title_left_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}



	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.toggleButton1:
			// The box already holds the new state, so setChecked with the same value does not call
			// this listener again.
			if (toggleButton1.isChecked()) {
				sp.saveSoundMessageStatus(true);
				toggleButton1.setChecked(true);
			} else {
				sp.saveSoundMessageStatus(false);
				toggleButton1.setChecked(false);
			}
			break;
		case R.id.toggleButton2:
			if (toggleButton2.isChecked()) {
				sp.saveShockMessageStatus(true);
				toggleButton2.setChecked(true);
			} else {
				sp.saveShockMessageStatus(false);
				toggleButton2.setChecked(false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only true states are applied; a false stored status leaves the box as the layout set it.
		// Turning a box on here calls onCheckedChanged, which saves the same value back.
		if (sp.getSoundMessageStatus())
			toggleButton1.setChecked(true);
		if (sp.getShockMessageStatus())
			toggleButton2.setChecked(true);

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == ButtonNotification) {
			// Only a non-null picked Uri replaces the default notification ringtone.
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
			}
		}
	}
}
