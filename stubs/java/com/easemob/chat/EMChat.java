// Stand-in for the EaseMob (环信) chat SDK: EMChat, which takes the application context, holds back
// new-message broadcasts until the app says its UI is ready, and rings and vibrates for a new message
// as the chat options say.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private Context appContext;
	private boolean appInited;
	/** Messages received and not announced yet (before the app was inited, or while one goes out). */
	private final List<EMMessage> unannounced = new ArrayList<EMMessage>();
	/** An ordered new-message broadcast is on its way; a new process (init) has none. */
	private boolean broadcasting;

	private EMChat() {
	}

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * A new app process: keeps its context, which the new-message broadcasts are sent from. What the
	 * old process had not announced stays in the conversations, unannounced.
	 */
	public void init(Context context) {
		appContext = context.getApplicationContext();
		appInited = false;
		broadcasting = false;
		unannounced.clear();
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/** The UI has registered its receivers: messages held back until now are announced. */
	public void setAppInited() {
		appInited = true;
		announceNext();
	}

	/**
	 * Sends the ordered new-message broadcast for a received message (main thread), or holds it
	 * back until the app is inited. As Android does with ordered broadcasts, one goes out at a time:
	 * when the app's receivers have run (they may change the chat options), the message rings and
	 * vibrates as the options say, unless its group is muted, and the next one goes out.
	 */
	void announce(EMMessage message) {
		unannounced.add(message);
		announceNext();
	}

	private void announceNext() {
		if (!appInited || appContext == null || broadcasting || unannounced.isEmpty()) {
			return;
		}
		final EMMessage message = unannounced.remove(0);
		broadcasting = true;
		Intent intent = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("type", message.getType().ordinal());
		appContext.sendOrderedBroadcast(intent, null);
		// The receivers run on the main thread; once it is idle again, the broadcast is done (a
		// result receiver would not do: Robolectric skips it when a receiver aborts).
		Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				broadcasting = false;
				notifyOnNewMsg(message);
				announceNext();
				return false;
			}
		});
	}

	private void notifyOnNewMsg(EMMessage message) {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		if (!options.getNotificationEnable() || (message.getChatType() == EMMessage.ChatType.GroupChat
				&& options.getReceiveNoNotifyGroup().contains(message.getTo()))) {
			return;
		}
		if (options.getNoticedByVibrate()) {
			((Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
		if (options.getNoticedBySound()) {
			Ringtone ringtone = RingtoneManager.getRingtone(appContext,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}
}
