/*
 * Response wrapper that adds a SleepReportData payload to the fields inherited from BaseResponse;
 * getData returns whatever setData last stored, or null if nothing was set.
 */
package cn.dradaria.fitapp.cloud.model2;

import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.cloud.model.SleepReportData;

import java.io.Serializable;

public class SleepReportResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -5801078950107256775L;
    private SleepReportData data;

    public SleepReportData getData() {
        return data;
    }

    public void setData(SleepReportData data) {
        this.data = data;
    }
}
