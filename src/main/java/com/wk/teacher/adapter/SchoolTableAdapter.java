/*
 * Backs a timetable list; each row holds eight text cells inside its own MyHScrollView. Each
 * StringBean fills the cells in order, aa through hh into columns 0 to 7. When a new row view is
 * inflated, a listener is registered on the header scroll view that smooth-scrolls that row to the
 * header's offsets, so scrolling the header moves every row created so far. Recycled views keep
 * the listener they got when first inflated.
 */
package com.wk.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.wk.teacher.R;
import com.wk.teacher.bean.StringBean;
import com.wk.teacher.view.MyHScrollView;

import java.util.List;

/**
 * 课表的行：第一列为节次开始时间，其后七列为周一到周日的课程；每行的横向滚动跟随表头
 */
public class SchoolTableAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int id_row_layout;
	private List<StringBean> mList;
	/**
	 * This must really be a MyHScrollView, because getView casts it when registering row
	 * listeners.
	 */
	private HorizontalScrollView mHeadScrollView;

	public SchoolTableAdapter(Context context, int id_row_layout, List<StringBean> list,
			HorizontalScrollView headScrollView) {
		this.id_row_layout = id_row_layout;
		this.mList = list;
		this.mHeadScrollView = headScrollView;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The caller supplies the row layout id. The layout must contain listHorizontalScrol
			// and textView1 to textView8, or the lookups below return null.
			convertView = mInflater.inflate(id_row_layout, null);
			holder = new ViewHolder();
			// A listener is registered only when a row is newly inflated. A reused view already
			// has its listener, so rebinding adds none.
			MyHScrollView scrollView = (MyHScrollView) convertView.findViewById(R.id.listHorizontalScrol);
			((MyHScrollView) mHeadScrollView).AddOnScrollChangedListener(new OnScrollChangedListenerImp(
					scrollView));
			holder.txt[0] = (TextView) convertView.findViewById(R.id.textView1);
			holder.txt[1] = (TextView) convertView.findViewById(R.id.textView2);
			holder.txt[2] = (TextView) convertView.findViewById(R.id.textView3);
			holder.txt[3] = (TextView) convertView.findViewById(R.id.textView4);
			holder.txt[4] = (TextView) convertView.findViewById(R.id.textView5);
			holder.txt[5] = (TextView) convertView.findViewById(R.id.textView6);
			holder.txt[6] = (TextView) convertView.findViewById(R.id.textView7);
			holder.txt[7] = (TextView) convertView.findViewById(R.id.textView8);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StringBean bean = mList.get(position);
		holder.txt[0].setText(bean.getAa());
		holder.txt[1].setText(bean.getBb());
		holder.txt[2].setText(bean.getCc());
		holder.txt[3].setText(bean.getDd());
		holder.txt[4].setText(bean.getEe());
		holder.txt[5].setText(bean.getFf());
		holder.txt[6].setText(bean.getGg());
		holder.txt[7].setText(bean.getHh());
		return convertView;
	}

	// 表头滚动时让行内的横向滚动跟随
	class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
		MyHScrollView mScrollViewArg;

		public OnScrollChangedListenerImp(MyHScrollView scrollView) {
			mScrollViewArg = scrollView;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Passes the header's left and top offsets straight through to this row's scroll view.
			mScrollViewArg.smoothScrollTo(l, t);
		}
	}

	class ViewHolder {
		TextView[] txt = new TextView[8];
	}
}
