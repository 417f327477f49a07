/*
 * Immutable left, top, right and bottom offsets with value equality. The constructor is private,
 * so ZERO is the only instance this class creates.
 */
package cn.dradaria.fitapp.commonui.widget2;

public class Insets {
    
    public static final Insets ZERO = new Insets(0, 0, 0, 0);
    
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    
    private Insets(int left,int top,int right,int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            Insets insets = (Insets) o;
            // Equal only when the other object has exactly this class and all four sides match.
            return this.bottom != insets.bottom ? false : (this.left != insets.left ? false : (this.right != insets.right ? false : this.top == insets.top));
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Folds left, top, right, bottom with multiplier 31; for (1,2,3,4): 31*1+2=33,
        // 31*33+3=1026, 31*1026+4=31810.
        return (31 * (31 * (31 * this.left + this.top) + this.right) + this.bottom);
    }
    
    @Override
    public String toString() {
        return "Insets{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + "}";
    }

}
