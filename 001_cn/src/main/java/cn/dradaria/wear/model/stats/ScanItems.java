/*
 * Stores a total next to a list of item strings. The total is set on its own, so it need not match
 * items.size().
 */
package cn.dradaria.wear.model.stats;

import java.util.ArrayList;

public class ScanItems {
    private int total;
    private ArrayList<String> items;

    public int getTotal() {
        return total;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<String> getItems() {
        return items;
    }

}
