/*
 * Carries a failed dial's name, an integer reason and a spare string field on top of the base
 * packet's id and action; the constructor sets only the base fields, so the three values stay null
 * or zero until their setters are called.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class FailedDialInfo extends Pack implements Serializable {

    private static final long serialVersionUID = -5757657367876992162L;

    private String DialName;

    private int Reason;

    // 扩展字段
    private String Reserved;

    public FailedDialInfo(long id, Action action) {
        super(id, action);
    }

    public String getDialName() {
        return DialName;
    }

    public int getReason() {
        return Reason;
    }

    public String getReserved() {
        return Reserved;
    }

    public void setDialName(String dialName) {
        DialName = dialName;
    }

    public void setReason(int reason) {
        Reason = reason;
    }

    public void setReserved(String reserved) {
        Reserved = reserved;
    }

}
