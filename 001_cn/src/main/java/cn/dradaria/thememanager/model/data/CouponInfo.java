/*
 * Holds one coupon's data as plain fields, written through setters and read through getters, with
 * no checks or derived values; CouponCollection keeps a list of these.
 */
package cn.dradaria.thememanager.model.data;

/**
 * No constructor is declared, so a new instance holds 0, 0.0, false or null in each field until
 * its setter runs; isAvailable therefore reports false for any coupon whose availability was never
 * set.
 */
public class CouponInfo {
    private int couponId;
    private String code;
    /**
     * Money amounts are kept as double, so sums or comparisons of them can carry binary rounding
     * error, e.g. 0.1 + 0.2 is not exactly 0.3.
     */
    private double totalAmount;
    private double faceValue;
    /**
     * Times are stored as raw long values; the class does not convert or validate them, so an
     * endTime before startTime is accepted.
     */
    private long startTime;//开始时间
    private long endTime;//结束时间
    private String title;
    private String expireText;//有效期信息
    private String validDate;//使用期限
    private boolean available;
    private String usageRule;//使用规则
    private double balance;
    /**
     * usedCount and totalCount are set independently; nothing keeps usedCount at or below
     * totalCount.
     */
    private int usedCount;
    private int totalCount;

    public int getCouponId() {
        return couponId;
    }

    public void setFaceValue(double faceValue) {
        this.faceValue = faceValue;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getTitle() {
        return title;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getFaceValue() {
        return faceValue;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getUsageRule() {
        return usageRule;
    }

    public void setUsageRule(String usageRule) {
        this.usageRule = usageRule;
    }

    public double getBalance() {
        return balance;
    }

    public void setExpireText(String expireText) {
        this.expireText = expireText;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getExpireText() {
        return expireText;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isAvailable() {
        return available;
    }
}
