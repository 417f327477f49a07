package cn.dradaria.wear.data;

import java.io.Serializable;

public class GiftBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int[] cashCodes;
    private String content;
    private GiftCouponBean coupon;
    private int[] dayRange;
    private int endTime;
    private int[] exchangeIds;
    private GiftCouponBean giftCode;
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
    private int[] taoCodes;
    private String usage;
    private String appName;
    private String couponBean;
    private String couponInfo;
    private int days;
    private String description;
    private int[] exchangedIds;
    private String giftInfo;
    private String giftName;
    private int id;
    private int installType;
    private int[] pickupIds;
    private int status;
    private String timeText;

    public String getAppName() {
        return appName;
    }

    public String getContent() {
        return content;
    }

    public GiftCouponBean getCoupon() {
        return coupon;
    }

    public String getCouponBean() {
        return couponBean;
    }

    public String getCouponInfo() {
        return couponInfo;
    }

    public int getDays() {
        return days;
    }

    public String getDescription() {
        return description;
    }

    public int getEndTime() {
        return endTime;
    }

    public int[] getExchangeIds() {
        return exchangeIds;
    }

    public int[] getExchangedIds() {
        return exchangedIds;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftInfo() {
        return giftInfo;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public int getInstallType() {
        return installType;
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
        return pickupIds;
    }

    public int getStatus() {
        return status;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getUsage() {
        return usage;
    }

    public void setCashCodes(int[] cashCodes) {
        this.cashCodes = cashCodes;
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

    public void setGiftCode(GiftCouponBean giftCode) {
        this.giftCode = giftCode;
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

    public void setTaoCodes(int[] taoCodes) {
        this.taoCodes = taoCodes;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setCouponInfo(String couponInfo) {
        this.couponInfo = couponInfo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
