package cn.dradaria.fitapp.commonui.widget2;

import android.text.method.TransformationMethod;

/**
 * A transformation that only changes the text when length changes are allowed.
 */
public interface LengthAwareTransformation extends TransformationMethod {

    public void setLengthChangesAllowed(boolean allowLengthChanges);

}
