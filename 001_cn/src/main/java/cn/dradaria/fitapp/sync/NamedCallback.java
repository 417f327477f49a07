package cn.dradaria.fitapp.sync;

/**
 * A callback identified by name that receives raw string data.
 */
public abstract class NamedCallback {
    public String name = "";

    public NamedCallback(String name) {
        this.name = name;
    }

    /**
     * handle method, subclass must implement it.
     *
     * @param data callback data.
     */
    public abstract void handle(String data);
}
