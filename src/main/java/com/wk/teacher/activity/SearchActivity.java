/*
 * Loads contact rows from the local database once when the screen is created, filters them live as
 * the user types, and shows the matches in a list. selectMessage fills allModels, the TextWatcher
 * rebuilds searchLIst from allModels on each text change, and SearchAdapter renders searchLIst and
 * starts a screen chosen by each row's user_type when a row is tapped. allModels, searchLIst and
 * intent are fields shared by the watcher, the adapter and the click listeners. findById must run
 * after setContentView because it looks up views from that layout.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.fragment.MessageFragment;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.view.RoundImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements OnClickListener {

	private TextView serch_back_txt;
	private EditText search_edit;
	private ListView serch_listview;

	/**
	 * Visible only while the search text is non-empty; tapping it clears both the text and the
	 * results.
	 */
	private ImageView search_delete_img;// 删除

	//model  集合变量
	private List<Map> allModels;
	/**
	 * Filtered subset of allModels holding the same Map instances; the adapter reads it directly,
	 * so every change must be followed by notifyDataSetChanged.
	 */
	private List<Map> searchLIst; // 集合数据变量
	private SearchAdapter searchAdapter;

	/**
	 * Built once in onCreate and passed to every displayImage call, so each icon uses the ic_noml
	 * placeholder while loading or on failure.
	 */
	public DisplayImageOptions options;// 图片显示属性
	/** 到跳转到其他页面 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serch); // 加载布局

		// The field has no initializer, so on a new activity instance the options are built here.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.ic_noml)
					// 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.ic_noml)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.ic_noml)
					// 设置图片加载/解码过程中错误时候显示的图片
					.showImageOnLoading(R.drawable.ic_noml)
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		}

		this.findById();
	}

	private void findById() {
		// The database is read only once here; rows changed later are not seen until the activity
		// is created again.
		this.allModels = this.selectMessage();
		searchLIst = new ArrayList<Map>();
		serch_back_txt = (TextView) this.findViewById(R.id.serch_back_txt);
		serch_back_txt.setOnClickListener(this);
		serch_listview = (ListView) this.findViewById(R.id.serch_listview);
		search_delete_img=(ImageView) this.findViewById(R.id.search_delete_img);

		// Clearing the text fires afterTextChanged with empty text, which only hides this icon and
		// leaves the list alone, so the results are cleared here explicitly.
		search_delete_img.setOnClickListener(new OnClickListener() {   //删除

			@Override
			public void onClick(View v) {

				search_edit.setText("");
				searchLIst.clear();
				searchAdapter.notifyDataSetChanged();

			}
		});

		// The adapter must exist before the text listener is attached, because every non-empty
		// change calls searchAdapter.notifyDataSetChanged.
		searchAdapter = new SearchAdapter();
		serch_listview.setAdapter(searchAdapter);

		search_edit = (EditText) this.findViewById(R.id.search_edit);
		search_edit.addTextChangedListener(new TextWatcher() { // 根据不同输入状态刷新listview
			public void afterTextChanged(Editable s)  // 输入改变后的状态
			{
				// With empty text the old results stay in the list; only the delete icon is
				// hidden.
				if (s.length() != 0) {
					search_delete_img.setVisibility(View.VISIBLE);
					searchLIst.clear();// 清空原有数据

					//处理allModels数据
					for(int i=0;i<allModels.size();i++){
						// The three branches differ only in whether user_mobile is matched: it is
						// searched only when present and non-empty, and otherwise only user_id and
						// user_name are compared.
						if(allModels.get(i).get("user_mobile")!=null){
							if(allModels.get(i).get("user_mobile").toString().equals("")){
								// Matching is a case-sensitive substring test against the trimmed
								// query, and user_id must be longer than three characters.
								// Example: query "23" matches user_id "1234" but not "123", which
								// is only three characters long.
								if((allModels.get(i).get("user_id").toString()
	                                     .contains(search_edit.getText().toString().trim())
	                                     ||allModels.get(i).get("user_name").toString()
	                                     .contains(search_edit.getText().toString().trim()))
	                                     &&allModels.get(i).get("user_id").toString().length()>3){

									// Rows are de-duplicated by user_id with a linear scan of the
									// results so far, so the first matching row in allModels wins.
									boolean isHas = false;
									int size = searchLIst.size();
									for (int j=0;j<size;j++){
										if (searchLIst.get(j).get("user_id").toString().equals(allModels.get(i).get("user_id").toString())){
											isHas = true;
											break;
										}
									}
									if (!isHas){
										// Rows whose user_type is "-100" or "-200" are never added
										// to the results.
										if (!allModels.get(i).get("user_type").toString().equals("-100") && !allModels.get(i).get("user_type").toString().equals("-200")){
											searchLIst.add(allModels.get(i));
										}
									}

								}
							}else{
								// Same rule as above, but the trimmed query may also match inside
								// user_mobile.
								if((allModels.get(i).get("user_id").toString()
	                                    .contains(search_edit.getText().toString().trim())
	                                    ||allModels.get(i).get("user_mobile").toString()
	                                    .contains(search_edit.getText().toString().trim())
	                                    ||allModels.get(i).get("user_name").toString()
	                                    .contains(search_edit.getText().toString().trim()))
	                                    &&allModels.get(i).get("user_id").toString().length()>3){

									boolean isHas = false;
									int size = searchLIst.size();
									for (int j=0;j<size;j++){
										if (searchLIst.get(j).get("user_id").toString().equals(allModels.get(i).get("user_id").toString())){
											isHas = true;
											break;
										}
									}
									if (!isHas){
										if (!allModels.get(i).get("user_type").toString().equals("-100") && !allModels.get(i).get("user_type").toString().equals("-200")){
											searchLIst.add(allModels.get(i));
										}
									}
								}
							}
						}else{
							// A row with no user_mobile key value is matched on user_id and
							// user_name only.
							if((allModels.get(i).get("user_id").toString()
                                    .contains(search_edit.getText().toString().trim())
                                    ||allModels.get(i).get("user_name").toString()
                                    .contains(search_edit.getText().toString().trim()))
                                    &&allModels.get(i).get("user_id").toString().length()>3){

								boolean isHas = false;
								int size = searchLIst.size();
								for (int j=0;j<size;j++){
									if (searchLIst.get(j).get("user_id").toString().equals(allModels.get(i).get("user_id").toString())){
										isHas = true;
										break;
									}
								}
								if (!isHas){
									if (!allModels.get(i).get("user_type").toString().equals("-100") && !allModels.get(i).get("user_type").toString().equals("-200")){
										searchLIst.add(allModels.get(i));
									}
								}
							}
						}
					}

					searchAdapter.notifyDataSetChanged();

					// The toast appears on every text change that leaves no matches, so typing
					// several characters can show it repeatedly.
					if (searchLIst.size() == 0)
						Toast.makeText(SearchActivity.this, "暂无查询结果!", Toast.LENGTH_SHORT).show();
				} else {
					search_delete_img.setVisibility(View.GONE);

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {// 输入改变前的状态

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) { // 输入改变时的状态

			}

		});

	}

	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchLIst.size();
		}

		@Override
		public Object getItem(int position) {
			return searchLIst.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertview,
				ViewGroup parent) {
			final ViewHolder holder;
			// Row views are inflated once and recycled; the ViewHolder stored as the tag saves
			// repeated findViewById calls.
			if (convertview == null) {
				holder = new ViewHolder();
				convertview = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_tercher, null);
				holder.textView = (TextView) convertview.findViewById(R.id.tv_stuname);
				holder.tv_zw = (TextView) convertview.findViewById(R.id.tv_zw);
				holder.tv_km = (TextView) convertview.findViewById(R.id.tv_km);
				holder.icon = (RoundImageView) convertview.findViewById(R.id.teacher_icon);
				holder.contart_litsitem_t_layout = (LinearLayout) convertview.findViewById(R.id.contart_litsitem_t_layout);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag(); 
			}
			// 设置姓名，超过8个字符时截断

			if (searchLIst.get(position).get("user_name").toString().length() > 8) {
				holder.textView.setText(searchLIst.get(position).get("user_name").toString().substring(0, 8) + "...");
			} else {
				holder.textView.setText(searchLIst.get(position).get("user_name").toString());
			}

			// user_icon is passed to displayImage through toString, so the row map must contain a
			// non-null user_icon value.
			ImageLoader.getInstance().displayImage(searchLIst.get(position).get("user_icon").toString(), holder.icon, options);

			// A new listener is set on every bind so that a recycled view always refers to its
			// current position.
			holder.contart_litsitem_t_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Group rows carry their chat data under message_* keys instead of user_*
					// keys.
					if (searchLIst.get(position).get("user_type").toString().equals("-100") || searchLIst.get(position).get("user_type").toString().equals("-200")) {//判断是否为群组
						intent = new Intent(SearchActivity.this, ChatActivity.class);// 跳转群聊详情

						intent.putExtra("chat_type", searchLIst.get(position).get("message_type").toString()); //群聊标识
						intent.putExtra("chat_id", searchLIst.get(position).get("message_id").toString()); //群聊id
						intent.putExtra("chat_img", searchLIst.get(position).get("message_icon").toString()); //群聊头像
						intent.putExtra("chat_name", searchLIst.get(position).get("message_name").toString()); //群聊名称
						intent.putExtra("chat_activity", "NewMainactivity");

						// The group's members are read from TEACHER_GROUPLISTID by message_id and
						// passed as a Serializable extra.
						intent.putExtra("groupList", (Serializable)getByGroupIdToUser(searchLIst.get(position).get("message_id").toString()));

					}else{
						// For any other user_type no new intent is built, so the intent field
						// still holds the one from the previous tap, or null on the first tap.
						if (searchLIst.get(position).get("user_type").toString().equals("100")) {// 判断用户类型，100:老师 200:监护人 300:学生
							intent = new Intent(SearchActivity.this, ShortPersonalInfoActivity.class);
							intent.putExtra("id",  searchLIst.get(position).get("user_id").toString());
						} else if (searchLIst.get(position).get("user_type").toString().equals("200")) {
							intent = new Intent(SearchActivity.this, GuardiansInfoActivity.class);
							intent.putExtra("guardianUserId", searchLIst.get(position).get("user_id").toString());
						} else if (searchLIst.get(position).get("user_type").toString().equals("300")) {
							intent = new Intent(SearchActivity.this, StudentInfoActivity.class);
							intent.putExtra("id", searchLIst.get(position).get("user_id").toString());
						}
					}

					ScreenManager.getScreenManager().StartPage(SearchActivity.this,intent,true);
				}
			});

			return convertview;
		}
	}

	class ViewHolder {  // 缓存view ID 提升listview 加载速度
		private TextView textView;
		private TextView tv_zw;// 教员的工作
		private TextView tv_km;// 教员的科目

		private RoundImageView icon;
		private LinearLayout contart_litsitem_t_layout;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.serch_back_txt:
			// ScreenManager is told to go back before this activity finishes itself.
			ScreenManager.getScreenManager().goBlackPage();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below are paired so that Umeng analytics can
		// track the time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * paramsSet holds the log_id (the current app number) that rows must match, and the keys of
	 * paramsGet name the fields each returned row is expected to carry; the search reads user_id,
	 * user_name, user_mobile and user_type from them.
	 */
	private List<Map> selectMessage() {
		LinkedHashMap<String, Object> paramsSet = new LinkedHashMap<String, Object>();
		paramsSet.put("log_id", MessageFragment.sharedPre.getAppNum());

		LinkedHashMap<String, Object> paramsGet = new LinkedHashMap<String, Object>();
		paramsGet.put("log_id", null);	//用户ID
		paramsGet.put("user_id", null);
		paramsGet.put("user_name",null); //用户名字
		paramsGet.put("user_icon", null);  //用户头像
		paramsGet.put("user_mobile", null);//用户电话
		paramsGet.put("user_type", null); 

		return MessageFragment.dbHelper.getdataNull("TEACHER_GROUPLIST", paramsSet, paramsGet);
	}
	

/**
 * Returns the member rows of a group, with user_id and position_name, for handing to ChatActivity.
 */
private List<Map> getByGroupIdToUser(String group) {

		
		LinkedHashMap<String, Object> paramsSet = new LinkedHashMap<String, Object>();
		paramsSet.put("group_id", group);

		LinkedHashMap<String, Object> paramsGet = new LinkedHashMap<String, Object>();
		paramsGet.put("user_id", null);
		paramsGet.put("position_name",null); 
		return MessageFragment.dbHelper.getdataNull("TEACHER_GROUPLISTID", paramsSet, paramsGet);
	}
}
