// Stand-in for the EaseMob (环信) chat SDK: EMChat, which takes the application context and holds back
// new-message broadcasts until the app says its UI is ready.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private Context appContext;
	private boolean appInited;
	/** Messages received before the app was inited (or before init), announced by setAppInited. */
	private final List<EMMessage> unannounced = new ArrayList<EMMessage>();

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	/** Keeps the application context that the new-message broadcasts are sent from. */
	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/** The UI has registered its receivers: messages held back until now are announced. */
	public void setAppInited() {
		appInited = true;
		List<EMMessage> held = new ArrayList<EMMessage>(unannounced);
		unannounced.clear();
		for (EMMessage message : held) {
			announce(message);
		}
	}

	/**
	 * Sends the ordered new-message broadcast for a received message (main thread), or holds it
	 * back until the app is inited.
	 */
	void announce(EMMessage message) {
		if (!appInited || appContext == null) {
			unannounced.add(message);
			return;
		}
		Intent intent = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("type", message.getType().ordinal());
		appContext.sendOrderedBroadcast(intent, null);
	}
}
