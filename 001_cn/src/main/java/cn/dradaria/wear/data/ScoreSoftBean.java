package cn.dradaria.wear.data;

public class ScoreSoftBean extends ScoreAppInfo {

    private static final long serialVersionUID = 1L;

    private int applyTime;
    private int expireTime;
    private String packageName;
    private String softName;
    private int softOrder;
    private int softPoint;
    private int softStatus;
    private int updateUserId;

    public void setApplyTime(int applyTime) {
        this.applyTime = applyTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSoftName(String softName) {
        this.softName = softName;
    }

    public void setSoftOrder(int softOrder) {
        this.softOrder = softOrder;
    }

    @Override
    public int getScore() {
        return softPoint;
    }

    public void setSoftPoint(int softPoint) {
        this.softPoint = softPoint;
    }

    public void setSoftStatus(int softStatus) {
        this.softStatus = softStatus;
    }

    public void setUpdateUserId(int updateUserId) {
        this.updateUserId = updateUserId;
    }

}
