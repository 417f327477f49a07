/*
 * Pairs an untyped payload with its ResourceType, so a receiver can check getDetailInfo before
 * choosing how to cast getResData.
 */
package cn.dradaria.thememanager.model.data;

public class ResDataPair {
    private ThemeDataTypes.ResourceType detailInfo;
    private Object resData;

    public ThemeDataTypes.ResourceType getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(ThemeDataTypes.ResourceType detailInfo) {
        this.detailInfo = detailInfo;
    }

    public void setResData(Object resData) {
        this.resData = resData;
    }

    public Object getResData() {
        return resData;
    }
}
