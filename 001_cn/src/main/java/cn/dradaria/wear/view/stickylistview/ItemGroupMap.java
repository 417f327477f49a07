/*
 * Groups items into ordered lists by key and remembers the key each item was last put under, so
 * put moves an item out of its former group. A key provider turns keys and items into the ids used
 * for lookups and comparisons. The linked maps keep groups and items in the order they were first
 * inserted.
 */
package cn.dradaria.wear.view.stickylistview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

class ItemGroupMap<TKey, TItemValue> {

    interface KeyProvider<TKey, TItemValue> {

        Object groupIdOf(TKey key);

        Object itemIdOf(TItemValue value);
    }

    LinkedHashMap<Object, List<TItemValue>> groupsByKey;

    LinkedHashMap<Object, TKey> keyByItem;

    private KeyProvider<TKey, TItemValue> keyProvider;

    ItemGroupMap() {

        // The default provider uses the key and the item themselves as ids, so their equals and
        // hashCode decide sameness.
        this(new KeyProvider<TKey, TItemValue>() {

            public Object itemIdOf(TItemValue itemValue) {
                return itemValue;
            }

            public Object groupIdOf(TKey key) {
                return key;
            }
        });
    }

    ItemGroupMap(KeyProvider<TKey, TItemValue> keyProvider) {
        super();
        this.groupsByKey = new LinkedHashMap<Object, List<TItemValue>>();
        this.keyByItem = new LinkedHashMap<Object, TKey>();
        this.keyProvider = keyProvider;
    }

    public TKey keyOf(TItemValue itemValue) {
        return this.keyByItem.get(keyProvider.itemIdOf(itemValue));
    }

    // Moves the item from its former group (if any) into the group of the given key.
    public void put(TKey key, TItemValue itemValue) {
        if (this.groupsByKey.get(keyProvider.groupIdOf(key)) == null) {
            this.groupsByKey.put(keyProvider.groupIdOf(key), new ArrayList<TItemValue>());
        }
        // The former key is read before keyByItem is overwritten below. For example, putting view
        // V under key 5 when it was under key 2 removes V from group 2's list, records 5, then
        // appends V to group 5.
        TKey formerKey = keyOf(itemValue);
        if (formerKey != null) {
            this.groupsByKey.get(keyProvider.groupIdOf(formerKey)).remove(itemValue);
        }
        this.keyByItem.put(keyProvider.itemIdOf(itemValue), key);
        // The check compares item ids, so an item whose id is already in the target group is not
        // added a second time.
        if (!this.containsItem(this.groupsByKey.get(keyProvider.groupIdOf(key)), itemValue)) {
            this.groupsByKey.get(keyProvider.groupIdOf(key)).add(itemValue);
        }
    }

    /**
     * Scans the list from the front and calls equals on the id of each entry, so every id the
     * provider returns must be non-null.
     */
    protected boolean containsItem(List<TItemValue> list, TItemValue itemValue) {
        for (TItemValue tItemValue : list) {
            if (this.keyProvider.itemIdOf(tItemValue).equals(keyProvider.itemIdOf(itemValue))) {
                return true;
            }
        }
        return false;
    }

}
