/*
 * Holds one coupon's fields for display, as a ContainerNode that has no children to lay out and
 * adds no properties, since both property generators return null. getFaceValueYuan is the only
 * method that computes anything; the rest are plain accessors.
 */
package cn.dradaria.wear.model;

import java.math.BigDecimal;

import org.json.JSONObject;

import cn.dradaria.wear.utils.FormatUtils;

public class Coupon extends ContainerNode {
    private String title;
    private String code;
    private int couponType;
    private int status;
    private int quantity;
    /**
     * Both times are stored as given, with no unit or conversion applied here.
     */
    private long startTime;
    private long endTime;
    private String imageUrl;
    private String description;
    private String useRule;
    private String validity;
    private boolean used;
    private String faceValue;

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    /**
     * Nothing to lay out, because a coupon holds no child nodes.
     */
    @Override
    protected void onLayout(boolean changed) {
    }

    /**
     * Returning null here, as the inherited form below also does, means the coupon adds no keys of
     * its own.
     */
    @Override
    protected JSONObject generatePropertyInner() {
        return null;
    }

    @Override
    protected JSONObject generateHeritedPropertyInner() {
        return null;
    }

    public void setStartTime(long startTime){
        this.startTime=startTime;
    }

    public long getStartTime(){
        return startTime;
    }

    public void setEndTime(long endTime){
        this.endTime=endTime;
    }

    public long getEndTime(){
        return endTime;
    }

    public void setUseRule(String rule){
        this.useRule=rule;
    }

    public String getUseRule(){
        return useRule;
    }

    public void setValidity(String validity){
        this.validity=validity;
    }

    public String getValidity(){
        return validity;
    }

    public void setDescription(String description){
        this.description=description;
    }

    public String getDescription(){
        return description;
    }

    public void setStatus(int status){
        this.status=status;
    }

    public int getStatus(){
        return status;
    }

    public void setImageUrl(String imageUrl){
        this.imageUrl=imageUrl;
    }

    /** The coupon's unit text (PayCouponUnit). */
    public String getImageUrl(){
        return imageUrl;
    }

    public void setCode(String code){
        this.code=code;
    }

    public String getCode(){
        return code;
    }

    public void setQuantity(int quantity){
        this.quantity=quantity;
    }

    public int getQuantity(){
        return quantity;
    }

    public void setTitle(String title){
        this.title=title;
    }

    public String getTitle(){
        return title;
    }

    public void setUsed(boolean used){
        this.used=used;
    }

    public boolean isUsed(){
        return used;
    }

    public void setFaceValue(String faceValue){
        this.faceValue=faceValue;
    }

    public String getFaceValue(){
        return faceValue;
    }

    public String getFaceValueYuan() {
        // faceValue must be a decimal string: null throws NullPointerException and non-numeric
        // text throws NumberFormatException. The value is multiplied by ten and its string form
        // goes to FormatUtils.trimTrailingZeros. For "2.5", the product is 25.0 with scale 1, so
        // the helper receives "25.0".
        BigDecimal value = new BigDecimal(faceValue);
        value = value.multiply(BigDecimal.TEN);
        return FormatUtils.trimTrailingZeros(value.toString());
    }
}
