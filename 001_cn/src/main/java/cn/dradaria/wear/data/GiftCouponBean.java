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
    private GiftStatusBean pickedStatus;

    public String getCode() {
        return code;
    }

    /** The gift's status after this code was handed out (GiftStatus of the reply). */
    public GiftStatusBean getCouponInfo() {
        return giftStatus;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getId() {
        return codeId;
    }

    public GiftStatusBean getPickedStatus() {
        return pickedStatus;
    }

    public GiftStatusBean getStatus() {
        return giftStatus;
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

    public void setStatus(GiftStatusBean status) {
        this.giftStatus = status;
    }

}
