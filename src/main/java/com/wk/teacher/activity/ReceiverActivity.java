/*
 * Shows a read-only two-level tree of the receiver names passed in the "receiver_str" extra.
 * initdata splits the string into names and builds a flat node list: one root, titled as a teacher
 * or student list with a count according to the "type" extra, plus one child per name that points
 * to the root's id. findView and init then wrap that list in MyTreeListViewAdapter on the
 * ListView, hide the OK button and make the title's left button go back. onCreate's order matters,
 * since mDatas must be filled before init builds the adapter.
 */
package com.wk.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.wk.teacher.R;
import com.wk.teacher.adapter.MyTreeListViewAdapter;
import com.wk.teacher.adapter.TreeListViewAdapter;
import com.wk.teacher.bean.MyNodeBean;
import com.wk.teacher.bean.Node;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ReceiverActivity extends Activity {
	protected static final String TAG = "ReceiverActivity";
	private ListView mListView;
	/**
	 * Static, so ids keep growing across every opening within the process. For example, a first
	 * opening with two names gives root 1 and children 2 and 3, and the next opening's root gets
	 * 4.
	 */
	private static int iElement = 1;// 元素id
	private List<MyNodeBean> mDatas=new ArrayList<MyNodeBean>();
	private MyTreeListViewAdapter<MyNodeBean> adapter;
	/**
	 * Passed straight to the tree adapter.
	 */
	private boolean isHide = true;// 是否隐藏子，是否隐藏空的父
	private TitleBarView mTitleBarView;
	private String mReceiverStr;
	private SharedPre mSharePre;
	private Button btnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_list);
		mSharePre = new SharedPre(this);
		initdata();
		findView();
		init();
	}

	
	 private void findView() { 
		 mTitleBarView=(TitleBarView)
		 findViewById(R.id.title_bar); mListView = (ListView)
		 findViewById(R.id.treeview); btnOK = (Button)
		 findViewById(R.id.buton_OK); btnOK.setVisibility(View.GONE);
	 }
	 
	

	private void init() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE);
		mTitleBarView.setTitleText(R.string.select_receiver_info);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default,
				R.string.back);

		try {
			// Activity ， ListView ， 默认展开等配置
			adapter = new MyTreeListViewAdapter<MyNodeBean>(mListView, this,
					mDatas, 1, isHide);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// ListView 的设置响应事件并且更新Adapter
		adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
			@Override
			public void onClick(Node node, int position) {
				// The result is discarded, so a tap does nothing beyond the adapter's own
				// handling.
				node.isLeaf();
			}

			@Override
			public void onCheckChange(Node node, int position,
					List<Node> checkechdNodes) {
			}
		});
		
		// 设置树形的Adapter
		mListView.setAdapter(adapter);
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	/**
	 * Splits on "、" when one is present, otherwise on commas: "a,b,c" gives three names. A string
	 * with neither gives a single name. With both, only "、" counts, so "a、b,c" gives "a" and
	 * "b,c".
	 */
	public static String[] convertStrToArray(String str) {
		String[] strArray = null;
		if (str.indexOf("、") == -1) {
			strArray = str.split(",");
		} else {
			strArray = str.split("、");
		}

		return strArray;
	}

	private void initdata() { // 添加目录数据
		mReceiverStr = getIntent().getStringExtra("receiver_str");
		String[] names=convertStrToArray(mReceiverStr);
		MyNodeBean rootNode;
		// type 1 是老师，否则是学生
		if(getIntent().getIntExtra("type", 0)==1){
			 // The count shown is the number of pieces produced by the split.
			 rootNode =new MyNodeBean(iElement++, 0, "老师列表("
					+ names.length + ")", false, "");
		}else{
			rootNode=new MyNodeBean(iElement++, 0, "学生列表("
					+ names.length + ")", false, "");
		}
		mDatas.add(rootNode);
		for (int i = 0; i < names.length; i++) {
			// Each child takes the root's id as its parent, which makes every name a direct child
			// of the root.
			MyNodeBean childNode=new MyNodeBean(iElement++, rootNode.getId(), names[i],false, "");
			mDatas.add(childNode);
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the main menu, and returning true shows it.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	private void getStudentList(JSONArray json) {

	}

}
