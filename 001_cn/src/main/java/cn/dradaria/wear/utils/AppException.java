/*
 * Wraps failures from networking, IO, JSON parsing and app-level operations into one checked
 * exception that carries a type tag, a numeric code and an optional description. The constructors
 * are private, so instances come only from the static factories. Each factory fixes the type and
 * either keeps the underlying exception as the cause or attaches a code and description instead.
 */
package cn.dradaria.wear.utils;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

/**
 * 应用程序异常类：用于捕获异常和提示错误信息
 */
public class AppException extends Exception {

    /** 网络异常 */
    public final static byte TYPE_VOLLEY = 0x01;
    /** IO异常 */
    public final static byte TYPE_IO = 0x02;
    /** 运行时异常 */
    public final static byte TYPE_RUN = 0x03;
    /** json解析异常 */
    public final static byte TYPE_JSON = 0x04;
    /** 应用操作异常 */
    public final static byte TYPE_APP_OPERATE = 0x05;
    /** 未授权操作 */
    public final static byte TYPE_UNAPPROVED = 0x06;


    private byte type;
    /**
     * Both constructors overwrite this, and -1 is what the factories pass when there is no
     * specific code.
     */
    private int code = -1;
    private String strCode = null;
    private String description;

    private AppException(byte type, int code, Exception excp) {
        super(excp);
        this.type = type;
        this.code = code;
    }

    private AppException(byte type, int code, String description, Exception excp){
        super(excp);
        this.type = type;
        this.code = code;
        this.description = description;
    }

    public static AppException appOperate(int code){
        // The null argument selects the three-argument constructor, so there is no cause and the
        // description stays null.
        return new AppException(AppException.TYPE_APP_OPERATE, code, null);
    }

    public static AppException appOperate(int code,String description){
        return new AppException(AppException.TYPE_APP_OPERATE, code, description, null);
    }

    public static AppException appUnapproved(String description){
        // Always uses code -9999 and has no cause.
        return new AppException(AppException.TYPE_UNAPPROVED, -9999, description, null);
    }

    public static AppException io(Exception excp) {
        // Unknown-host, refused-connection and other IOException cases all yield TYPE_IO with code
        // -1. Any other exception is reclassified as TYPE_RUN through run().
        if (excp instanceof UnknownHostException || excp instanceof ConnectException) {
            return new AppException(AppException.TYPE_IO, -1, excp);
        } else if (excp instanceof IOException) {
            return new AppException(AppException.TYPE_IO, -1, excp);
        }
        return run(excp);
    }

    public static AppException json(Exception excp) {
        return new AppException(AppException.TYPE_JSON, -1, excp);
    }

    public static AppException run(Exception excp) {
        return new AppException(AppException.TYPE_RUN, -1, excp);
    }

    public static AppException volley(VolleyError excp) {
        return new AppException(AppException.TYPE_VOLLEY, -1, excp);
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getStringCode() {
        return strCode;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // The text omits the cause; getCause() returns the wrapped exception.
        return "AppException{" +
                "type=" + type +
                ", code=" + code +
                ", strCode='" + strCode + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
