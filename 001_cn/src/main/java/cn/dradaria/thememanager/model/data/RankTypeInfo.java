/*
 * Describes one rank list of a resource type and converts it into the ResSetInfoBean that
 * describes a resource set.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class RankTypeInfo implements Serializable {
    private int mRankType;
    private String mRankTypeName;
    private int mVarietyType;
    /**
     * The no-argument constructor leaves this at 0, and that 0 replaces the -1 default of
     * ResWhereBean in createResSetInfoBean.
     */
    private int mPosition;

    public RankTypeInfo(){

    }

    public RankTypeInfo(int rankType, String rankTypeName, int varietyType, int position) {
        this.mRankType = rankType;
        this.mRankTypeName = rankTypeName;
        this.mVarietyType = varietyType;
        this.mPosition = position;
    }

    /**
     * Builds a new bean on each call: the rank type becomes the set id as text, the variety type
     * becomes the set type, and the category is fixed to "rank". For example, rank type 3 of the
     * FONT type at position 2 gives set id "3", resWhere "8" and position 2.
     */
    public ResSetInfoBean createResSetInfoBean() {
        ResSetInfoBean resSetInfoBean = new ResSetInfoBean();
        resSetInfoBean.setResSetId(mRankType);
        resSetInfoBean.setResSetType(mVarietyType);
        resSetInfoBean.setResSetCategory("rank");
        resSetInfoBean.setResSetName(mRankTypeName);
        // resWhere code of the rank list for each resource type
        if (mVarietyType == ThemeDataTypes.ResourceType.THEME.getType()) {
            resSetInfoBean.setResWhere("4");
        } else if (mVarietyType == ThemeDataTypes.ResourceType.FONT.getType()) {
            resSetInfoBean.setResWhere("8");
        } else if (mVarietyType == ThemeDataTypes.ResourceType.WALLPAPER.getType()) {
            resSetInfoBean.setResWhere("12");
        } else if (mVarietyType == ThemeDataTypes.ResourceType.RINGTONE.getType()) {
            resSetInfoBean.setResWhere("16");
        }
        // A variety type that matches none of the four branches leaves resWhere null, the
        // ResWhereBean default.
        resSetInfoBean.setPosition(mPosition);
        return resSetInfoBean;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getRankType() {
        return mRankType;
    }

    public String getRankTypeName() {
        return mRankTypeName;
    }

    public int getVarietyType() {
        return mVarietyType;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setRankType(int rankType) {
        mRankType = rankType;
    }

    public void setRankTypeName(String rankTypeName) {
        mRankTypeName = rankTypeName;
    }

    public void setVarietyType(int varietyType) {
        mVarietyType = varietyType;
    }
}
