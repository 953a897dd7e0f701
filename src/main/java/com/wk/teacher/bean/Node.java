/*
 * Tree node for an expandable list. Each Node keeps its own ids and display data, plus a parent
 * link and a mutable children list, and the tree shape is built by setting those links from
 * outside. Level, root and leaf state are worked out from the links on every call rather than
 * stored. Collapsing a node cascades down through all its descendants, while expanding changes
 * only the node itself. The class does not keep parent and children in step, so callers must set
 * both sides.
 */
package com.wk.teacher.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表中的节点，由 MyNodeBean 生成：pId 为 0 的是根节点，level 由父节点的层数推出。
 */
public class Node {

	private int id;
	private int pId;
	private String name;
	private boolean isChecked;
	private String userId;
	/** 是否展开 **/
	private boolean isExpand = false;
	/**
	 * -1 until setIcon is called.
	 */
	private int icon = -1;
	private Node parent;
	/**
	 * Starts as an empty list so that isLeaf and setExpand can iterate without a null check.
	 * setChildren replaces the list reference.
	 */
	private List<Node> children = new ArrayList<Node>();

	public Node() {
	}

	public Node(int id, int pId, String name, boolean isChecked, String userId) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.isChecked = isChecked;
		this.userId = userId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getpId() {
		return pId;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public void setChildren(List<Node> children) {
		this.children = children;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/** 收起时一并收起所有子节点 **/
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// Expanding leaves children untouched, so after a collapse and re-expand every child shows
		// collapsed.
		if (!isExpand) {
			for (Node node : children) {
				node.setExpand(false);
			}
		}
	}

	public boolean isRoot() {
		return parent == null;
	}

	/** 父节点是否展开（根节点视为展开） **/
	public boolean isParentExpand() {
		if (parent == null)
			return true;
		return parent.isExpand();
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	/** 层数，根节点为 0 **/
	public int getLevel() {
		// Recurses up the parent chain. For example, with root A, child B and grandchild C, C gets
		// level 1 + 1 + 0 = 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}
}
