/*
 * School search screen: the user types a school id or name, and either the title bar's right
 * button or the keyboard's search action runs doQuery once the box is non-empty. doQuery posts the
 * condition, the wanted fields and the session key through Controller, which answers through the
 * Qry callbacks. showResult turns a status "0" reply into a fresh SchoolShortAdapter on the list
 * view. Any edit to the text clears the last result list, so old matches never sit beside a new
 * query.
 */
package com.wk.teacher.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.adapter.SchoolShortAdapter;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.SchoolShort;
import com.wk.teacher.config.Cons;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.view.TitleBarView;

import java.util.List;

/**
 * 添加学校
 */
public class AddSchoolActivity extends BaseActivity implements Cons, Qry {
	private TitleBarView mTitleBarView;// 标题
	private EditText searchEditText;// 搜索框
	private ImageView addSchoolDeleteImageView;// 删除键
	private ListView addShoolListView;// listvue控件对象
	/**
	 * Results of the latest successful search; null until one arrives, then emptied by the text
	 * watcher on each edit.
	 */
	private List<SchoolShort> listSchoolShort;
	SchoolShortAdapter schoolShortAdapter = null;
	/** 清除键 */
	private View.OnClickListener clearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Emptying the box also fires afterTextChanged, so the shown results are cleared as
			// well.
			searchEditText.setText("");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_school);
		init();
	}

	/**
	 * 初始化数据
	 * */

	private void init() {
		addSchoolDeleteImageView = (ImageView) findViewById(R.id.add_school_delete_text_Image);
		addSchoolDeleteImageView.setOnClickListener(clearListener);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE);
		mTitleBarView.setTitleText(R.string.add_school_title);
		mTitleBarView.setBtnLeft(R.string.back);
		mTitleBarView.setBtnRightText("搜索"); // 设置搜索按键
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddSchoolActivity.this.finish();
			}
		});
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same empty-input guard as the keyboard search action below, so both ways of
				// searching behave alike.
				if (!StrUtils
						.isNull(searchEditText.getText().toString())) {
					doQuery();
				} else {
					showToast("请输入学校ID/学校名称");
				}
			}
		});
		searchEditText = (EditText) findViewById(R.id.add_school_edittext);
		
		// 监听输入框变化
		searchEditText.addTextChangedListener(new TextWatcher() {
       
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Before the first search there is no list or adapter, hence both null checks;
				// clear then notify so the list view redraws empty.
				if (listSchoolShort != null) {
					listSchoolShort.clear();
					if (null != schoolShortAdapter) {
						schoolShortAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		addShoolListView = (ListView) findViewById(R.id.add_school_listview);
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only IME_ACTION_SEARCH is consumed by returning true; every other editor
						// action returns false and keeps its default handling.
						boolean isQry = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							// The soft keyboard is hidden before querying so the results are not
							// covered.
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(v
										.getApplicationWindowToken(), 0);
							}
							if (!StrUtils.isNull(searchEditText
									.getText().toString())) {
								doQuery();
							} else {
								showToast("请输入学校ID/学校名称");
							}
							isQry = true;
						}
						return isQry;
					}
				});
	}

	/**
	 * 设置对应的适配器数据
	 * */
	private void setAdapter(List<SchoolShort> listSchoolShort) {
		// Each successful search builds a new adapter over the new list instead of refilling the
		// old one.
		schoolShortAdapter = new SchoolShortAdapter(AddSchoolActivity.this,
				listSchoolShort);
		addShoolListView.setAdapter(schoolShortAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void doQuery() {
		RequestParams params = new RequestParams();
		// sp is the SharedPre created in BaseActivity.onCreate, so this query needs that onCreate
		// to have run.
		params.put("_session_key", sp.getSessionKey());
		// 搜索条件
		params.put("condition", searchEditText.getText().toString());
		// 返回字段
		params.put("fields",
				"school_name,abbreviated_school_name,school_id,school_address,school_logourl");
		new Controller(this, AddSchoolActivity.this, true, true).onPost(new HttpQry(50000, SEARCH_SCHOOL_AND_PAGING, params));
	}

	@Override
	public void showSuggestMsg() {
		// showProgressBar toggles: it shows the dialog if hidden and dismisses it if already
		// showing.
		showProgressBar(AddSchoolActivity.this);
	}

	@Override
	public void isSucceed(int rule, boolean onSucced) {

	}

	/**
	 * 显示返回的结果
	 * 
	 */
	@Override
	public void showResult(int rule, Object obj) {
		// The reply is cast to CommonalityModel; any status other than "0" leaves the screen
		// unchanged with no message.
		CommonalityModel commonalityModelLog = (CommonalityModel) obj;
		// 返回状态码为0时显示搜索结果
		if (commonalityModelLog.getStatus().equals("0")) {
			listSchoolShort = commonalityModelLog.getListSchoolShort();
			if (null != listSchoolShort && listSchoolShort.size() > 0) {
				setAdapter(listSchoolShort);
			} else {
				showToast("没有搜索到你要找的学校");
			}
		}
	}

}
