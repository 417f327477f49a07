/*
 * Checked exception carrying a ResultCode and an optional description. Both constructors are
 * private, so instances come only from the static factories. Every factory passes null as the
 * cause, so getCause() returns null for them.
 */
package cn.dradaria.thememanager.util;

import cn.dradaria.thememanager.ResultCode;

public class ThemeException extends Exception {

    private ResultCode mCode;
    private String mDescription;

    private ThemeException(ResultCode code, Exception e) {
        super(e);
        mCode = code;
    }

    private ThemeException(ResultCode code, String description, Exception e) {
        super(e);
        mCode = code;
        mDescription = description;
    }

    public static ThemeException exception(int code){
        // An int code is first mapped through ResultCode.getType, and the description stays null,
        // so getDescription() returns null here.
        return new ThemeException(ResultCode.getType(code), null,null);
    }
    
    public static ThemeException exception(int code, String description) {
        return new ThemeException(ResultCode.getType(code), description, null);
    }
    
    public static ThemeException exception(ResultCode code){
        return new ThemeException(code, null,null);
    }

    public static ThemeException exception(ResultCode code, String description) {
        return new ThemeException(code, description, null);
    }

    public ResultCode getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }
}
