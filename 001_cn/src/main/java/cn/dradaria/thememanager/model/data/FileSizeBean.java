/*
 * Plain pair of a name and a size, set and read through accessors with no checks.
 */
package cn.dradaria.thememanager.model.data;

public class FileSizeBean {
    private long size;
    private String name;

    public String getName() {
        return name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }
}
