/*
 * Mutable holder for an item's id, name, tags, path, label and kind. Here id has only a getter and
 * kind only a setter, and setTags keeps the caller's array itself rather than a copy.
 */
package cn.dradaria.wear.model.detail;

public class Record {
    private long id;
    private String name;
    private String[] tags;
    private String path;
    private String label;
    private String kind;

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
