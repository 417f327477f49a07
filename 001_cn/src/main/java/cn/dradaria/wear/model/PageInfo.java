/*
 * Mutable holder of a page index and a page size; neither value is checked or bounded.
 */
package cn.dradaria.wear.model;

public class PageInfo {
    private int page;
    private int pageSize;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
