package cn.dradaria.wear.data;

import java.io.Serializable;

public class GiftBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private GiftCouponBean coupon;
    private int[] dayRange;
    private int endTime;
    private int[] exchangeIds;
    private int giftId;
    private GiftStatusBean giftStatus;
    private String hourRange;
    private String iconUrl;
    private String instruction;
    private String name;
    private int needInstall;
    private int needPhoneNo;
    private int[] pickUpIds;
    private int softId;
    private String usage;
    private String appName;

    public String getAppName() {
        return appName;
    }

    public String getContent() {
        return content;
    }

    public GiftCouponBean getCoupon() {
        return coupon;
    }

    /** The gift's status (GiftStatus of the reply): status ordinal, rest count and wait time. */
    public GiftStatusBean getCouponInfo() {
        return giftStatus;
    }

    /** The days of the month the gift can be exchanged on (DayRange). */
    public int[] getDays() {
        return dayRange;
    }

    public String getDescription() {
        return content;
    }

    public int getEndTime() {
        return endTime;
    }

    public int[] getExchangeIds() {
        return exchangeIds;
    }

    public int[] getExchangedIds() {
        return exchangeIds;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return giftId;
    }

    /** 1 when the app must be installed before the gift can be exchanged (NeedInstall). */
    public int getInstallType() {
        return needInstall;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getName() {
        return name;
    }

    public int[] getPickUpIds() {
        return pickUpIds;
    }

    public int[] getPickupIds() {
        return pickUpIds;
    }

    public GiftStatusBean getStatus() {
        return giftStatus;
    }

    /** The hours of the day, "(9:00-12:00、14:00-18:00)" (HourRange). */
    public String getTimeText() {
        return hourRange;
    }

    public String getUsage() {
        return usage;
    }

    /** Ids of the exchange codes the user holds (CashCodes). */
    public void setCashCodes(int[] cashCodes) {
        this.exchangeIds = cashCodes;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoupon(GiftCouponBean coupon) {
        this.coupon = coupon;
    }

    public void setDayRange(int[] dayRange) {
        this.dayRange = dayRange;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setExchangeIds(int[] exchangeIds) {
        this.exchangeIds = exchangeIds;
    }

    /** The user's code for this gift (GiftCode). */
    public void setGiftCode(GiftCouponBean giftCode) {
        this.coupon = giftCode;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setGiftStatus(GiftStatusBean giftStatus) {
        this.giftStatus = giftStatus;
    }

    public void setHourRange(String hourRange) {
        this.hourRange = hourRange;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedInstall(int needInstall) {
        this.needInstall = needInstall;
    }

    public void setNeedPhoneNo(int needPhoneNo) {
        this.needPhoneNo = needPhoneNo;
    }

    public void setPickUpIds(int[] pickUpIds) {
        this.pickUpIds = pickUpIds;
    }

    public void setSoftId(int softId) {
        this.softId = softId;
    }

    /** Ids of the codes the user can pick up (TaoCodes). */
    public void setTaoCodes(int[] taoCodes) {
        this.pickUpIds = taoCodes;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setCouponInfo(GiftStatusBean couponInfo) {
        this.giftStatus = couponInfo;
    }

    public void setStatus(GiftStatusBean status) {
        this.giftStatus = status;
    }

}
