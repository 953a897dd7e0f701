/*
 * Shows schools in a list with a logo, short name and address, and asks to join a school when its
 * row's button is pressed. getView fills a cached ViewHolder and stores the school id in the
 * button's tag. The button's listener passes that tag to sendRequest, which posts the session key,
 * teacher id and school id to TEACHER_APPLY_JOIN_URL. The server's answer is reported in a toast.
 */
package com.wk.teacher.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.teacher.R;
import com.wk.teacher.bean.SchoolShort;
import com.wk.teacher.config.Cons;
import com.wk.teacher.util.BitmapHelp;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.view.CircleImageView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Cons lets its constants, such as TEACHER_APPLY_JOIN_URL, be used unqualified.
 */
public class SchoolShortAdapter extends BaseAdapter implements Cons{
	private List<SchoolShort> list;
	protected LayoutInflater mInflater;
    private Point mPoint = new Point(0, 0);
    private Context mContext;
    BitmapUtils bitmapUtils;
	public SchoolShortAdapter(Context context, List<SchoolShort> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
	}
	
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
    	if (convertView == null) {
    		viewHolder = new ViewHolder();
    		convertView = mInflater.inflate(R.layout.layout_school_short, null);
    		viewHolder.mImageView = (CircleImageView) convertView.findViewById(R.id.add_school_item_logo);
    		viewHolder.schoolNameTextView = (TextView) convertView.findViewById(R.id.add_school_item_name);
    		viewHolder.appNumTextView = (TextView) convertView.findViewById(R.id.add_school_item_app_num);
    		// The id text is filled in on every bind but stays hidden.
    		viewHolder.appNumTextView.setVisibility(View.GONE);
    		viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.add_school_item_address);
    		viewHolder.addButton = (Button) convertView.findViewById(R.id.add_school_item_btn);
    		convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row first falls back to the default photo, so the previous school's logo
			// is not shown while the new one loads.
			viewHolder.mImageView.setImageResource(R.drawable.photo_default);
		}
    	
    	SchoolShort ss = list.get(position);
    	viewHolder.schoolNameTextView.setText(ss.abbreviatedSchoolName);
    	viewHolder.appNumTextView.setText(ss.schoolId);
    	viewHolder.addressTextView.setText(ss.schoolAddress);
    	// The id travels on the button's tag, and the listener reads it at click time, so a
    	// recycled button always sends the school bound to it last.
    	viewHolder.addButton.setTag(ss.schoolId);
		ImageLoader.getInstance().displayImage(ss.schoolLogoUrl, 
				viewHolder.mImageView);
		
		viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest(v.getTag().toString());
			}
		});
		
		return convertView;
	}

	public static class ViewHolder {
		public CircleImageView mImageView;
		public TextView schoolNameTextView;
		public TextView appNumTextView;
		public TextView addressTextView;
		public Button addButton;
	}
	
	private void sendRequest(String schoolId) {
		RequestParams params = new RequestParams();
		SharedPre sp = new SharedPre(mContext);
		// The teacher id sent is whatever SharedPre returns from getAppNum; apply_msg goes out
		// empty.
		params.put("_session_key", sp.getSessionKey());
		params.put("teacher_id", sp.getAppNum());
		params.put("school_id", schoolId);
		params.put("apply_msg", "");
		MyHttpUtils.post(TEACHER_APPLY_JOIN_URL, params, 
				new JsonHttpResponseHandler() {
			
					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							Throwable throwable,
							JSONObject errorResponse) {
						// Failures reported by the HTTP library show the request_error_prompt
						// string.
						Toast.makeText(mContext, R.string.request_error_prompt,
								Toast.LENGTH_SHORT).show();
					}
			
					@Override
					public void onSuccess(int statusCode,
							Header[]headers,
							JSONObject response) {
						// Only 200 counts as success here; any other code the library routes to
						// onSuccess gets the generic error toast.
						if (200 == statusCode) {
							try {
								// A "status" of "0" means accepted, and the toast shows data.desc
								// from the reply. A missing field throws JSONException, which is
								// only printed, so the user sees no toast.
								if (response.getString("status").equals("0")) {
									JSONObject data = response.getJSONObject("data");
									Toast.makeText(mContext,
											data.getString("desc"),
											Toast.LENGTH_SHORT).show();
								} else {
									// 失败返回
									Toast.makeText(mContext, "错误", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(mContext, "错误", Toast.LENGTH_SHORT).show();
						}
						
						super.onSuccess(statusCode, headers, response);
					}
			
				});
	}
}
