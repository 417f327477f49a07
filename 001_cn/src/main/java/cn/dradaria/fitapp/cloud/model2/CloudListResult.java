/*
 * Response wrapper whose payload is a list of DataTypeList entries; the list reference is stored
 * and returned exactly as given, so the caller and this object share one list.
 */
package cn.dradaria.fitapp.cloud.model2;

import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.cloud.model.DataTypeList;

import java.io.Serializable;
import java.util.List;

public class CloudListResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -8274750244053782958L;
    private List<DataTypeList> data;

    public List<DataTypeList> getData() {
        return data;
    }

    public void setData(List<DataTypeList> data) {
        this.data = data;
    }
}
