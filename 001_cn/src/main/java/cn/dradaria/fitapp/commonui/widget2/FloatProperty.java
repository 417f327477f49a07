/*
 * Lets subclasses implement a primitive float setter for Property<T, Float>; set passes through
 * the final setValueBoxed, whose unboxing throws on a null Float.
 */
package cn.dradaria.fitapp.commonui.widget2;

import android.util.Property;

public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void setValue(T object, float value);

    @Override
    public void set(T object, Float value) {
        setValueBoxed(object, value);
    }
    
    final public void setValueBoxed(T object,Float value) {
        setValue(object, value);
    }

}
