package cn.dradaria.fitapp.cloud.model2;

import java.io.Serializable;

/**
 * Reply of the activation report: result 0 is success, 12 a refusal.
 */
public class ReportResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private int result;

    public int getResult() {
        return result;
    }
}
