/*
 * Response wrapper that adds a ValidTimeData payload to the fields inherited from BaseResponse;
 * getData returns whatever setData last stored, or null if nothing was set.
 */
package cn.dradaria.fitapp.cloud.model2;

import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.cloud.model.ValidTimeData;

import java.io.Serializable;

public class CloudEntityResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -9066405360679458677L;
    private ValidTimeData data;

    public ValidTimeData getData() {
        return data;
    }

    public void setData(ValidTimeData data) {
        this.data = data;
    }
}
