package cn.dradaria.wear.presenter;

/**
 * 声明一个礼物的兑换状态的枚举
 */

public enum GiftExchangeStatus {
    /**
     * Declaration order fixes each constant's ordinal(), so reordering changes any value derived
     * from it.
     */
    TO_BE_CONTINUE,  //未开始
    TO_SUPPLY,  //预约
    TO_EXCHANGE, //兑换
    TO_PICK_UP,  //领取
    TO_CHANGE_ANOTHER,   //换一个
    WAITING,    //排队
    EXCHANGED,   //兑换成功
    DISABLE_EXCHANGE,  //不可兑换
    DISABLE_CHANGE_ANOTHER   //不可换一个
}
