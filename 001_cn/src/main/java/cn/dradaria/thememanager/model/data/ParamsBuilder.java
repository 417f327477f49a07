/*
 * Holds a name, an enabled flag and a count; each setter returns this so calls chain, e.g. new
 * ParamsBuilder().setName("a").setCount(3), and unset fields keep null, false and 0.
 */
package cn.dradaria.thememanager.model.data;

public class ParamsBuilder {

    private String name;
    private boolean enabled;
    private int count;


    public ParamsBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public ParamsBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ParamsBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCount() {
        return count;
    }
}
