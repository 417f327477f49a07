package cn.dradaria.componentsdk.callback;

import java.io.Serializable;

/**
 * Serializable, so subclasses must keep their own fields serializable too.
 */
public abstract class Callback<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 回调
     * @param resultcode 结果码
     * @param arg 返回参数
     */
    public abstract void callback(int resultcode, T arg);
}
