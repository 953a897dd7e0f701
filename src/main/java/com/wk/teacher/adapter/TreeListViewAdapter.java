/*
 * Turns any list of beans into a collapsible tree for a ListView. The id, pId, name, isChecked and
 * userId fields of each bean are read by reflection, and the resulting Nodes are linked to their
 * parents and children and kept in mAllNodes in pre-order. mNodes, the visible subset, is rebuilt
 * from mAllNodes after every expand, collapse or rebuild, followed by notifyDataSetChanged.
 * Subclasses draw each row in getConvertView, and getView adds the indentation.
 */
package com.wk.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.wk.teacher.bean.Node;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表：数据项（如MyNodeBean）的id、pId、name、isChecked、userId字段通过反射转为Node，
 * 点击有子节点的行展开/收起，勾选一个节点时连同其子节点一起勾选
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/** 全部节点，按树的先序排列 **/
	protected List<Node> mAllNodes;
	/** 当前显示的节点 **/
	protected List<Node> mNodes;
	protected LayoutInflater mInflater;
	/** 是否隐藏勾选框（只读） **/
	protected boolean isHide;

	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);

		void onCheckChange(Node node, int position, List<Node> checkedNodes);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel,
			boolean isHide) throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.isHide = isHide;
		mAllNodes = getSortedNodes(datas, defaultExpandLevel);
		mNodes = filterVisibleNodes(mAllNodes);

		// This replaces any item click listener already set on the ListView.
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表可能带有头部，换算成本适配器中的位置
				position -= ((ListView) parent).getHeaderViewsCount();
				// After the header offset is removed, a header falls below 0 and a footer at or
				// past mNodes.size(), so clicks on them are ignored.
				if (position < 0 || position >= mNodes.size()) {
					return;
				}
				// The listener runs after mNodes is rebuilt. Toggling one node leaves that node
				// and every row above it in place, so mNodes.get(position) is still the node that
				// was clicked.
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(mNodes.get(position), position);
				}
			}
		});
	}

	/**
	 * 用新数据重建整棵树并刷新
	 */
	public void setAllNodes(List<T> datas, int defaultExpandLevel, boolean isHide)
			throws IllegalArgumentException, IllegalAccessException {
		// New Node objects are built, so expand and check states come only from the new data and
		// defaultExpandLevel.
		this.isHide = isHide;
		mAllNodes = getSortedNodes(datas, defaultExpandLevel);
		mNodes = filterVisibleNodes(mAllNodes);
		notifyDataSetChanged();
	}

	/**
	 * 设置是否隐藏勾选框并刷新
	 */
	public void updateView(boolean isHide) {
		this.isHide = isHide;
		mNodes = filterVisibleNodes(mAllNodes);
		notifyDataSetChanged();
	}

	/**
	 * 展开或收起
	 */
	public void expandOrCollapse(int position) {
		Node n = mNodes.get(position);
		if (n != null && !n.isLeaf()) {
			n.setExpand(!n.isExpand());
			mNodes = filterVisibleNodes(mAllNodes);
			notifyDataSetChanged();
		}
	}

	/**
	 * 勾选或取消一个节点及其全部子节点，并通知全部已勾选的节点
	 */
	protected void setChecked(Node node, int position, boolean checked) {
		// Only the node and its descendants are ticked; the parent keeps its own state.
		setNodeChecked(node, checked);
		notifyDataSetChanged();
		if (onTreeNodeClickListener != null) {
			List<Node> checkedNodes = new ArrayList<Node>();
			// mAllNodes is scanned, so checked nodes under collapsed parents are included, in
			// pre-order.
			for (Node n : mAllNodes) {
				if (n.isChecked()) {
					checkedNodes.add(n);
				}
			}
			onTreeNodeClickListener.onCheckChange(node, position, checkedNodes);
		}
	}

	private void setNodeChecked(Node node, boolean checked) {
		node.setChecked(checked);
		for (Node child : node.getChildren()) {
			setNodeChecked(child, checked);
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	/**
	 * 数据项转为Node，建立父子关系，按先序排列，层级小于defaultExpandLevel的节点展开
	 */
	private List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		// The map is keyed by id. With duplicate ids the later bean replaces the earlier one, so
		// children attach to the last node with that id.
		Map<Integer, Node> nodeMap = new HashMap<Integer, Node>();
		for (T t : datas) {
			// Each field is cast to its expected type, so a bean whose id is declared as a String
			// fails here with a ClassCastException.
			Node node = new Node((Integer) getField(t, "id"), (Integer) getField(t, "pId"),
					(String) getField(t, "name"), (Boolean) getField(t, "isChecked"),
					(String) getField(t, "userId"));
			nodes.add(node);
			nodeMap.put(node.getId(), node);
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node node : nodes) {
			// A node whose pId matches no id, or points at itself, becomes a root. Roots and
			// children keep the order of the input list.
			Node parent = nodeMap.get(node.getpId());
			if (parent != null && parent != node) {
				node.setParent(parent);
				parent.getChildren().add(node);
			} else {
				roots.add(node);
			}
		}
		List<Node> result = new ArrayList<Node>();
		for (Node root : roots) {
			addNode(result, root, defaultExpandLevel);
		}
		return result;
	}

	private void addNode(List<Node> result, Node node, int defaultExpandLevel) {
		result.add(node);
		// Expansion is only ever switched on here; nodes whose getLevel() is defaultExpandLevel or
		// more keep Node's own default. With defaultExpandLevel 1, only nodes at level 0 or lower
		// start open.
		if (node.getLevel() < defaultExpandLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(result, child, defaultExpandLevel);
		}
	}

	private static Object getField(Object bean, String name) throws IllegalAccessException {
		try {
			// getDeclaredField sees only fields declared on the bean's own class, not inherited
			// ones, and setAccessible allows private fields to be read.
			Field field = bean.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(bean);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(bean.getClass().getName() + " has no field " + name);
		}
	}

	/**
	 * 根节点和父节点已展开的节点才显示
	 */
	private List<Node> filterVisibleNodes(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			// The order of mAllNodes is kept, so visible rows stay in pre-order beneath their
			// parents.
			if (node.isRoot() || isAllParentsExpand(node)) {
				result.add(node);
			}
		}
		return result;
	}

	private boolean isAllParentsExpand(Node node) {
		Node parent = node.getParent();
		while (parent != null) {
			if (!parent.isExpand()) {
				return false;
			}
			parent = parent.getParent();
		}
		return true;
	}
}
