package cn.dradaria.wear.view.adapterdelegates;

/**
 * 各种AdapterDelegate 接口的基类。能够判断装配的类型
 */
public abstract class AdapterDelegate<T> {

    /**
     * 是否是装配的该类的类型
     *
     * @param item     item 数据源
     * @param position item 位置
     * @return true if正确
     */
    public abstract boolean isForViewType(T item, int position);


}
