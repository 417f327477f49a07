/*
 * Holder for one page of comments: page index, page count, the comments on that page and a single
 * comment item, all set and read directly. Index and count start at 0; the list and the item start
 * null.
 */
package cn.dradaria.wear.model;

import java.util.List;

public class PageResult {
	private int pageIndex = 0;
	private int pageCount = 0;
	private List<Comment> list;
	private Comment item;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setItem(Comment item) {
		this.item = item;
	}

	public void setList(List<Comment> comments) {
		this.list = comments;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<Comment> getList() {
		return list;
	}

	public Comment getItem() {
		return item;
	}
}
