/*
 * Wraps a single ResourceItem given to the constructor; the no-argument form leaves it null, and
 * getRingItem returns whatever was stored.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.util.ThemeException;

public class RingItemHolder implements JsonParsable {
    private ResourceItem ringItem;

    public RingItemHolder(ResourceItem ringItem) {
        this.ringItem = ringItem;
    }

    public RingItemHolder() {
    }

    public ResourceItem getRingItem() {
        return this.ringItem;
    }

    @Override
    public void parse(String str) throws ThemeException {
    }
}
