package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

/**
 * WiFi直连相关的操作请求, 操作类型见{@link WiFiDirectOperationType}
 * </p>
 *
 */
public class WiFiDirectOperation extends Pack implements Serializable {

    private static final long serialVersionUID = -4691300964273216677L;

    /**
     * Kind of WiFi direct operation requested. It may be null, because neither the constructor nor
     * the setter checks it.
     */
    private WiFiDirectOperationType type;

    /**
     * @param sessionId  会话ID,唯一标识
     * @param action  请求动作
     * @param type WiFi直连操作类型
     */
    public WiFiDirectOperation(long sessionId, Action action,
            WiFiDirectOperationType type) {
        super(sessionId, action);
        this.type = type;
    }

    /**
     * @return the type
     */
    public WiFiDirectOperationType getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(WiFiDirectOperationType type) {
        this.type = type;
    }

}
