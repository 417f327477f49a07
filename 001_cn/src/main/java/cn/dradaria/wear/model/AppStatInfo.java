package cn.dradaria.wear.model;

/**
 * Plain holder of paging statistics. Values are stored without checks, so zero or negative counts
 * pass through.
 */
public class AppStatInfo {
    public int getCount() {
        return count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSize(int size) {
        this.size = size;
    }

    private String name;
    private int count;
    private int offset;
    private int limit;
    private int size;

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }
}
