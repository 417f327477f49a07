/*
 * Response wrapper that adds a BoundDeviceData payload to the fields inherited from BaseResponse;
 * getData returns whatever setData last stored, or null if nothing was set.
 */
package cn.dradaria.fitapp.cloud.model2;

import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.cloud.model.BoundDeviceData;

import java.io.Serializable;

public class CloudDataResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 3160568623733037165L;
    private BoundDeviceData data;

    public BoundDeviceData getData() {
        return data;
    }

    public void setData(BoundDeviceData data) {
        this.data = data;
    }
}
