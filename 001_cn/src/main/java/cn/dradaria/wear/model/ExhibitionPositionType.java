/*
 * Maps the four position kinds to the codes 0 to 3 and back. valueOf(int) returns null for any
 * other code, such as 4.
 */
package cn.dradaria.wear.model;

public enum ExhibitionPositionType {

    TOPIC(0), BANNER(1), SOFT(2), ADPOSITION(3);

    private int mType;

    private ExhibitionPositionType(int type){
        mType=type;
    }

    public static ExhibitionPositionType valueOf(int type) {

        for (ExhibitionPositionType exhibitionPositionType : ExhibitionPositionType.values()) {

            if (exhibitionPositionType.getType() == type) {
                return exhibitionPositionType;
            }
        }

        return null;
    }

    public int getType() {
        return mType;
    }
}
