/*
 * Mutable record for one sync packet, holding its length, bytes, id, tag, name, flag and priority.
 * Setters store values without any checks, so length is not derived from or checked against data.
 */
package cn.dradaria.fitapp.sync.message;

public class SyncMessage {

    private int length;
    /**
     * Only the array reference is stored, so later changes to the caller's array show through
     * getData.
     */
    private byte[] data;
    private int id;
    private String tag;
    private String name;
    private boolean flag;
    private int priority;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getId() {
        return id;
    }


    public void setTag(String _tag) {
        this.tag = _tag;
    }

    public void setId(int _id) {
        this.id = _id;
    }

    public byte[] getData() {
        return data;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public int getLength() {
        return length;
    }

    public String getTag() {
        return tag;
    }

}
