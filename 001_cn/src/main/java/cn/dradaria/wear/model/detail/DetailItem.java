/*
 * PropertyNode that carries a title, a summary and a Record; generatePropertyInner returns null,
 * so it supplies no JSON object of its own.
 */
package cn.dradaria.wear.model.detail;

import cn.dradaria.wear.model.PropertyNode;

import org.json.JSONObject;

public class DetailItem extends PropertyNode {
    protected JSONObject generatePropertyInner() {
        return null;
    }

    private String title;
    private String summary;
    /**
     * Stored by reference, so getRecord returns the same object that setRecord was given.
     */
    private Record record;

    public String getTitle() {
        return title;
    }

    public void setRecord(Record r) {
        record = r;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Record getRecord() {
        return record;
    }
}
