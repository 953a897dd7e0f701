/*
 * Supplies this app's chat options to the base helper. When onInit runs, initHXOptions copies the
 * sound, vibration and muted-group settings from SharedPre into the SDK's chat options.
 */
package com.wk.teacher.hx;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.wk.teacher.util.SharedPre;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 本应用的环信设置：声音、振动、免打扰的群取自本地设置
 */
public class AppHXSDKHelper extends HXSDKHelper {

	public AppHXSDKHelper(Context context) {
		super(context);
	}

	@Override
	protected void initHXOptions() {
		// appContext is the context that onInit stored just before calling this method.
		SharedPre sp = new SharedPre(appContext);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticeBySound(sp.getSoundMessageStatus());
		options.setNoticedByVibrate(sp.getShockMessageStatus());
		// The muted groups are stored as one comma-separated string. They are wrapped in an
		// ArrayList so the option gets a resizable list rather than the fixed-size Arrays.asList
		// view.
		options.setReceiveNotNoifyGroup(new ArrayList<String>(Arrays.asList(sp.getNodisturbGroup().split(","))));
	}
}
