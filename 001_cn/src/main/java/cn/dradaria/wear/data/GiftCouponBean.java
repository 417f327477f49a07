package cn.dradaria.wear.data;

import java.io.Serializable;

public class GiftCouponBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private int codeId;
    private int giftId;
    private GiftStatusBean giftStatus;
    private int repeatFlag;
    private int type;
    private String couponInfo;
    private int id;
    private int pickedStatus;
    private int status;

    public String getCode() {
        return code;
    }

    public String getCouponInfo() {
        return couponInfo;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getId() {
        return id;
    }

    public int getPickedStatus() {
        return pickedStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeId(int codeId) {
        this.codeId = codeId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setGiftStatus(GiftStatusBean giftStatus) {
        this.giftStatus = giftStatus;
    }

    public void setRepeatFlag(int repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
