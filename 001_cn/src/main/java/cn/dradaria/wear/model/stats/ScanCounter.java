/*
 * Pairs a label with an integer count; the label is write-only in this class.
 */
package cn.dradaria.wear.model.stats;

public class ScanCounter {
    private String label;
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
