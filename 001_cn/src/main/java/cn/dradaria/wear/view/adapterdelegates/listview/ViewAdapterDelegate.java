package cn.dradaria.wear.view.adapterdelegates.listview;

import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.wear.view.adapterdelegates.AdapterDelegate;

/**
 * 该抽象类代表{@link android.widget.Adapter#getView(int, View, ViewGroup)}
 * 用该实现类来将一个View装配到{@link DelegateAdapter}
 */
public abstract class ViewAdapterDelegate<T> extends AdapterDelegate<T> {
    /**
     * {@link android.widget.Adapter#getView(int, View, ViewGroup)} 用该方法获取View
     *
     * @param items 数据源
     * @param poition item 在数据源中的位置
     * @param convertView 如果不为null 可重用该转换View，否则会有Inflate 的消耗
     * @param parent 父容器
     */
    public abstract View getItemView(T items, int poition, View convertView,
                                     ViewGroup parent);
}
