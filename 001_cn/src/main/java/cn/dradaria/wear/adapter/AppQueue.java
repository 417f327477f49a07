/*
 * Queue of AppItem; ResettableAppQueue polls from the front and refills on reset.
 */
package cn.dradaria.wear.adapter;

import cn.dradaria.wear.model.AppItem;

public interface AppQueue {
    public abstract int getSize();

    public abstract void reset();

    public abstract AppItem poll();
}
