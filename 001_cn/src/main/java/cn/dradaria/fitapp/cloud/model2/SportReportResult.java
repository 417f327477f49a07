/*
 * Response wrapper that adds a SportReportData payload to the fields inherited from BaseResponse;
 * getData returns whatever setData last stored, or null if nothing was set.
 */
package cn.dradaria.fitapp.cloud.model2;

import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.cloud.model.SportReportData;

import java.io.Serializable;

public class SportReportResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -5801078950107256775L;
    private SportReportData data;

    public SportReportData getData() {
        return data;
    }

    public void setData(SportReportData data) {
        this.data = data;
    }
}
