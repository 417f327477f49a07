/*
 * Holds a resource id together with a validity flag; both setters return this, so the two values
 * can be set in one chained expression.
 */
package cn.dradaria.thememanager.model.data;

public class FileValidBean {
    /**
     * Package-private, so classes in this package can also read and write both fields directly.
     */
    boolean mValid;
    int mResId;

    public FileValidBean setResId(int resId) {
        mResId = resId;
        return this;
    }

    public FileValidBean setValid(boolean valid) {
        mValid = valid;
        return this;
    }

    public boolean isValid() {
        return mValid;
    }

    public int getResId() {
        return mResId;
    }

    @Override
    public String toString() {
        return "FileValidBean{" +
                "mValid=" + mValid +
                ", mResId=" + mResId +
                '}';
    }
}
