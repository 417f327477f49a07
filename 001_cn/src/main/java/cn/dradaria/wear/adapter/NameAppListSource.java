/*
 * DefaultAppListSource over the same list, with getName reading the app info name directly through
 * the protected items list.
 */
package cn.dradaria.wear.adapter;

import cn.dradaria.wear.model.AppItem;

import java.util.List;

public class NameAppListSource extends DefaultAppListSource {

    public NameAppListSource(List<AppItem> data) {
        super(data);
    }

    @Override
    public String getName(int index) {
        return items.get(index).getAppInfo().getName();
    }
}
