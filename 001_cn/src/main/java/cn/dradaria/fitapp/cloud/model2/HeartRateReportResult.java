/*
 * Response wrapper that adds a HeartRateReportData payload to the fields inherited from
 * BaseResponse; getData returns whatever setData last stored, or null if nothing was set.
 */
package cn.dradaria.fitapp.cloud.model2;

import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.cloud.model.HeartRateReportData;

import java.io.Serializable;

public class HeartRateReportResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -5801078950107256775L;
    private HeartRateReportData data;

    public HeartRateReportData getData() {
        return data;
    }

    public void setData(HeartRateReportData data) {
        this.data = data;
    }
}
