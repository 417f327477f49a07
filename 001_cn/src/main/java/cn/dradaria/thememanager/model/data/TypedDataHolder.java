/*
 * Pairs an int code with an untyped payload, both fixed at construction; a receiver reads the code
 * to decide how to cast getData.
 */
package cn.dradaria.thememanager.model.data;

public class TypedDataHolder {
    private int code;
    private Object data;

    public TypedDataHolder(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
