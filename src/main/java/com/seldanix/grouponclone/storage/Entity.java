/*
 * Plain data holder with public fields and a few accessors, for one row of the category tree.
 */
package com.seldanix.grouponclone.storage;

/**
 * One row of the category tree. parentIdCls holds the category's own id, which is the parent id
 * of its children.
 */
public class Entity {

	/**
	 * isOpened and level have no accessors and are read and written directly.
	 */
	public boolean isOpened;
	public int HasChild;
	public int level;
	public String categoryKeyCls;
	public String parentIdCls;

	public int getHasChild() {
		return HasChild;
	}

	public void setHasChild(int hasChild) {
		HasChild = hasChild;
	}

	public String getcategoryKey() {
		return categoryKeyCls;
	}

	public void setcategoryKey(String categoryKey) {
		categoryKeyCls = categoryKey;
	}

	public String getParentIdCls() {
		return parentIdCls;
	}

	public void setParentIdCls(String parentId) {
		parentIdCls = parentId;
	}
}
