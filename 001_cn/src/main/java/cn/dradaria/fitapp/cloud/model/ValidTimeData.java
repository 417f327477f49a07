package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

/**
 * Wraps a single long validity time, which defaults to 0 when never set.
 */
public class ValidTimeData implements Serializable {
    private static final long serialVersionUID = 7726767607560218604L;
    private long valid_time;

    public long getValid_time() {
        return valid_time;
    }

    public void setValid_time(long validTime) {
        this.valid_time = validTime;
    }
}
