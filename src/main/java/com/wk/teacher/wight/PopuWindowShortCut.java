/*
 * Shows a small popup with copy and forward actions just above a tapped text view in a chat. The
 * popup and its two action views are built once, on the first call, and reused after that. Each
 * call rebinds both listeners to the current parent, which must be a TextView because both actions
 * cast it. Copy puts the parent's text on the clipboard, and forward opens a contact picker
 * carrying that text and the chat id. Both actions dismiss the popup.
 */
package com.wk.teacher.wight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wk.teacher.R;
import com.wk.teacher.activity.ContactSelectActivity;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.Utils;

public class PopuWindowShortCut {
	private Activity activity;
	private PopupWindow popupWindow = null;
	private TextView short_cut_copy, short_cut_forward;
	private String chat_id;

	public PopuWindowShortCut(Activity act,String chat_id)
	{
		this.activity = act;
		this.chat_id = chat_id;
	}

	public void popuWindonInit(final View parent)
	{
		// Lazy build: later calls skip inflation, so the listeners below are rebound on every call
		// to capture the new parent.
		if (popupWindow == null) 
		{
			View view = LayoutInflater.from(activity).inflate(R.layout.short_cut_view, null);
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Setting a background drawable lets the popup react to touches outside it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Fixed size of 76 by 46 dp, converted to pixels for this screen. The height is also
			// used below to position the popup.
			popupWindow.setHeight(Utils.dpToPx(46, activity));
			popupWindow.setWidth(Utils.dpToPx(76, activity));
			short_cut_copy  =(TextView)view.findViewById(R.id.short_cut_copy);
			short_cut_forward  =(TextView)view.findViewById(R.id.short_cut_forward);
		}
		
		//复制监听
		short_cut_copy.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Utils.copy(((TextView)parent).getText().toString(),activity);
				popupWindow.dismiss();;
			}
		});
		//转发监听
		short_cut_forward.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.setClass(activity, ContactSelectActivity.class);
				bundle.putString("context", ((TextView)parent).getText().toString()+"");
				// Concatenation stores a null chat_id as the string "null" rather than null.
				bundle.putString("id", chat_id+"");
				intent.putExtras(bundle);
				ScreenManager.getScreenManager().StartPage(activity, intent,true);
				popupWindow.dismiss();;
			}
		});

		int[] location = new int[2];
		 parent.getLocationOnScreen(location);
		 // Places the popup's top-left corner at the parent's left edge, one popup height above
		 // the parent's top. For example, if the height converts to 92 px and the parent's top is
		 // at y=500, the popup appears at y=408.
		 popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]-popupWindow.getHeight());
		 // Focus and outside touch are set after showing, so update() is needed to apply them to
		 // the open window.
		 popupWindow.setFocusable(true);
		 popupWindow.setOutsideTouchable(true);
		 popupWindow.update();
	}

}
