package cn.dradaria.fitapp.cloud.base;

import java.io.Serializable;

/**
 * Common part of every cloud reply, {code, message, data}: code 0 is success, 1003 an expired token.
 * Subclasses add the typed data field.
 */
public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String message;

    public BaseResponse() {
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
