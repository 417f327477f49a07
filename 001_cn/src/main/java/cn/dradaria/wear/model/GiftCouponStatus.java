/*
 * Lists eight gift coupon states as bare constants with no attached codes.
 */
package cn.dradaria.wear.model;

public enum GiftCouponStatus {
    TO_BE_CONTINUE,
    SUPPLYING,
    ENABLE_EXCHANGE,
    ENABLE_PICK_UP,
    EXCHANGED,
    TODAY_EXCHANGED,
    DELETED,
    DELETED_FROM_COMMON_STORAGE
}
