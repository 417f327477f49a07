/*
 * Abstract property node that also provides an inherited property to children, caching it until
 * hasChanged is set.
 */
package cn.dradaria.wear.model;

import org.json.JSONObject;

public abstract class ContainerNode extends PropertyNode implements PropertyProvider {

    protected JSONObject heritedProperty;
    protected int childCount = PropertyNode.INVALID_VALUE;

    @Override
    public JSONObject generateHeritedProperty() {

        // Clearing the shared flag here means a later generateProperty on this node reuses its
        // cached property.
        if (heritedProperty == null || hasChanged) {
            heritedProperty = generateHeritedPropertyInner();
            hasChanged = false;
        }

        return heritedProperty;
    }

    protected abstract JSONObject generateHeritedPropertyInner();

    public int getChildCount() {
        return childCount;
    }

    protected abstract void onLayout(boolean manual);

    public void requestLayout() {
        hasChanged = true;
        onLayout(true);
    }

}
