/*
 * A bean for one page of Friend entries: whoever fills it sets the list and the cursor, and the
 * getters hand them back unchanged, with no checks.
 */
package cn.obvanex.m.imusicshare;

import cn.obvanex.m.imusicshare.util.Friend;

import java.util.List;

/**
 * One page of friends or followers and the cursor of the next page, 0 after the last.
 */
public class FriendsJsonData {
	private List<Friend> list;
	private int cursor;

	public List<Friend> getList() {
		return list;
	}
	public void setList(List<Friend> list) {
		this.list = list;
	}
	public int getCursor() {
		return cursor;
	}
	public void setCursor(int cursor) {
		this.cursor = cursor;
	}
}
