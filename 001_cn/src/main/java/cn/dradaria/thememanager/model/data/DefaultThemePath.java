/*
 * Parses lines of the form path=order into DefaultThemePath objects and orders them by their sort
 * number, lowest first, through Comparable.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import cn.dradaria.thememanager.util.ThemeLog;

/**
 * 主题默认设置路径数据对象
 */
public class DefaultThemePath implements Comparable{
    private String subPath;//默认主题路径
    private int sortOrder;


    public DefaultThemePath(String subPath, int sortOrder) {
        this.subPath = subPath;
        this.sortOrder = sortOrder;

    }

    /**
     * 解析 "路径=排序号" 格式的一行，无效时返回 null
     */
    public static DefaultThemePath parsePathData(String line)
    {
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        DefaultThemePath pathData=null;
        // split drops trailing empty strings, so "a=" yields one element and "a=1=2" yields three;
        // the length check rejects both.
        String[] split = line.split("=");
        if(split==null){
            return null;
        }

        if(split.length!=2){//有效数据只有两个字段
            return null;
        }

        String subPath=split[0];
        String sortStr = split[1];

        if(TextUtils.isEmpty(subPath)){
            return null;
        } else if(TextUtils.isEmpty(sortStr)){   //必须指定排序号
            return null;
        }

        // Only the path is trimmed; the sort text is not, so "a= 5" makes parseInt throw, the
        // exception is caught and null is returned.
        String keyTrim = subPath.trim();
        ThemeLog.debug("DefaultThemePathData", "createPathData  "+"subPath: " + keyTrim);

        try {
            int sort =Integer.parseInt(sortStr);
            pathData = new DefaultThemePath(keyTrim,sort);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pathData;
    }

    /**
     * 获取排序号
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Compares with < and > rather than subtraction, so extreme sortOrder values cannot overflow
     * the result.
     */
    public int compareOrder(DefaultThemePath obj) {
        if (this.sortOrder > obj.getSortOrder()) {

            return 1;
        } else if (this.sortOrder < obj.getSortOrder()) {
            return -1;
        }

        return 0;
    }

    public String getSubPath() {
        return subPath;
    }


    @Override
    public int compareTo(Object another) {

        // Any argument that is not a DefaultThemePath throws ClassCastException, since the raw
        // Comparable type does not restrict it.
        DefaultThemePath p = (DefaultThemePath)another;
        return this.compareOrder(p);
    }
}
