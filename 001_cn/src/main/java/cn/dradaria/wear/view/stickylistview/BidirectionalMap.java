/*
 * Keeps a one-to-one pairing between keys and values in two hash maps, one for each direction, so
 * a value can be found from its key and a key from its value. Before storing a new pair, put
 * clears any old pairing of the key and any old pairing of the value, which keeps the two maps
 * mirror images of each other.
 */
package cn.dradaria.wear.view.stickylistview;

import java.util.HashMap;

class BidirectionalMap<TKey, TValue> {

    HashMap<TKey, TValue> keyToValue;

    HashMap<TValue, TKey> valueToKey;

    BidirectionalMap() {
        super();
        this.keyToValue = new HashMap<TKey, TValue>();
        this.valueToKey = new HashMap<TValue, TKey>();
    }

    public TKey keyOf(TValue view) {
        return this.valueToKey.get(view);
    }

    public void put(TKey key, TValue value) {
        removeKey(key);
        removeValue(value);
        this.keyToValue.put(key, value);
        this.valueToKey.put(value, key);
    }

    public TValue valueOf(TKey key) {
        return this.keyToValue.get(key);
    }

    /**
     * A null from valueOf means the key has no value, so only the forward entry is removed.
     */
    public void removeKey(TKey key) {
        if (this.valueOf(key) != null) {
            this.valueToKey.remove(this.valueOf(key));

        }
        this.keyToValue.remove(key);
    }

    public void removeValue(TValue value) {
        if (this.keyOf(value) != null) {
            this.keyToValue.remove(this.keyOf(value));
        }
        this.valueToKey.remove(value);
    }
}
