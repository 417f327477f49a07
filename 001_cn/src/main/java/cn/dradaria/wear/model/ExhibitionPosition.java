/*
 * One position in an exhibition hall, holding a content object and the identifiers used in its
 * property JSON. When it gets a parent it requests a layout, and onLayout makes this position the
 * parent of the content when the content is a PropertyNode. Both property methods return the same
 * JSON: the position id, the type code and the index when known, merged with the parent's
 * inherited properties and additionalProperty.
 */
package cn.dradaria.wear.model;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.wear.utils.CommonUtils;

public class ExhibitionPosition extends ContainerNode {

    /**
     * Stays -1 until setSlot assigns a value.
     */
    private int slot = -1;
    private int column;
    private Object content;
    private int positionId;
    private ExhibitionPositionType positionType;
    private int row;
    private String title;
    public ExhibitionPositionType getPositionType() {
        return positionType;
    }

    public void setPositionId(int positionId) {
        this.positionId=positionId;
    }

    public void setPositionType(ExhibitionPositionType positionType) {
        this.positionType=positionType;
    }

    public void setContent(Object content) {
        this.content=content;
    }

    public void setTitle(String title) {
        this.title=title;
    }

    @Override
    void assignParent(PropertyProvider parent) {
        // The parent is set first, then a layout is requested so the content can be attached under
        // this position.
        super.assignParent(parent);
        requestLayout();
    }

    public Object getContent() {
        return content;
    }

    public void setSlot(int slot) {
        this.slot=slot;
    }

    public String getTitle() {
        return title;
    }

    public void setRow(int row) {
        this.row=row;
    }

    public int getPositionId() {
        return positionId;
    }

    public void setColumn(int column) {
        this.column=column;
    }

    /**
     * Returns the same field as getPositionType.
     */
    public ExhibitionPositionType getPositionKind() {
        return positionType;
    }

    @Override
    protected JSONObject generateHeritedPropertyInner() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("exhibitionPositionId",positionId);
            // positionType must be set before this runs, because a null type fails at getType.
            jsonObject.put("exhibitionPositionType", positionType.getType());
            if (index!=INVALID_VALUE) {
                jsonObject.put("exhibitionPositionIndex",index);
            }
            // Without a parent, null is passed in the parent's place to mergeJson.
            return CommonUtils.mergeJson(jsonObject, getParent() != null ? getParent().generateHeritedProperty() : null,additionalProperty);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected JSONObject generatePropertyInner() {
        // Plain and inherited properties are identical for a position.
        return generateHeritedPropertyInner();
    }

    @Override
    protected void onLayout(boolean changed) {
        if (content instanceof PropertyNode) {
            ((PropertyNode) content).assignParent(this);
        }
    }
}
