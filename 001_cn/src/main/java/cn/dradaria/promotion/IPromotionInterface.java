package cn.dradaria.promotion;

/**
 * Operations the host app provides to promotion web pages.
 */
public interface IPromotionInterface {


    /**
     * call the app in the device directly
     * 
     * @param functionType module type
     * @param extras the extras to pass to the app
     * @return success or not
     */
    boolean startNativeOperation(String functionType, String extras);

    
    /* 
     * update the app
     * 
     * @return success or not
     */
    boolean updateApp();

    /* 
     * start qq chat with the specify account
     * 
     * @param account which the user need to chat
     * @return success or not
     */
    boolean pullQQChat(String account);

    /* 
     * vibrate for the user interaction
     *
     * @param milliseconds for use vibrate
     */
    void vibrate(int milliseconds);

    /* 
     * platform login for the user
     */
    void login();

    /**
     * get the countdown time
     */
    int getCountDown();

    /* 
     * copy some text for user interaction
     *
     * @param text need to copy
     */
     void nativeCopy(String text);

    /* 
     * check the resource exists or not
     *
     * @param name return the status of the resource
     */
    int getResourceStatus(String name);

    /* 
     * get User information
     *
     * @return info dependent on user type
     */
    String getUserInfo();
    
    /**
     * get the device id
     * @return the device id
     */
    String getDeviceId_2();
    
    /*
     * get nubia model type
     * @return the nubia model type
     */
    
    String getModelType();
    /*
     * get nubia brand
     * @return nubia brand
     */
    
    String getNubiaBrand();
    /*
     * get nubia token information
     * @return nubia token 
     */
    String getToken();
}
