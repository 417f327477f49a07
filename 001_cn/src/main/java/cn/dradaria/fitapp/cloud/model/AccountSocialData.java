/*
 * Serializable holder for one social account entry: account type, nickname, figure and bind
 * status. The field names stay in snake_case because Gson's default naming matches JSON keys to
 * field names.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

public class AccountSocialData implements Serializable {
    /**
     * A fixed id keeps Java-serialized copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -5697269245660191041L;
    private int account_type;
    private String nickname;
    private String figure;
    private int bind_status;
    public int getAccount_type() {
        return account_type;
    }
    public int getBind_status() {
        return bind_status;
    }
    public String getFigure() {
        return figure;
    }
    public String getNickname() {
        return nickname;
    }
    public void setAccount_type(int accountType) {
        this.account_type = accountType;
    }
    public void setBind_status(int bindStatus) {
        this.bind_status = bindStatus;
    }
    public void setFigure(String figure) {
        this.figure = figure;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    /**
     * The string fields are wrapped in quotes, so a null nickname prints as 'null' and an empty
     * one prints as ''.
     */
    @Override
    public String toString() {
        return "AccountSocialData{" +
                "account_type=" + account_type +
                ", nickname='" + nickname + '\'' +
                ", figure='" + figure + '\'' +
                ", bind_status=" + bind_status +
                '}';
    }
}
