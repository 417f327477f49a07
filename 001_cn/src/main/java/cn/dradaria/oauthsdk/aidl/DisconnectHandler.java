package cn.dradaria.oauthsdk.aidl;

  /**
   * Implemented by the connection owner. DisconnectTimerTask polls it from its timer thread.
   */
  interface  DisconnectHandler {

    // 判断请求队列是否为空
    public abstract boolean isQueueEmpty();

    // 释放服务连接
    public abstract void disconnect();

}
