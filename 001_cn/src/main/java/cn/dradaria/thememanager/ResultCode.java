package cn.dradaria.thememanager;

public enum ResultCode {
    SUCCESS(0),

    /**
     * The server got a empty object from client.
     */
    NULL_OBJECT(100),

    /**
     * JSON string is not a standard format.
     */
    JSON_FORMAT_ERROR(101),

    /**
     * Unknown JSON format error.
     */
    UNKNOWN_JSON_ERROR(102),

    /**
     * System internal error.
     */
    SYSTEM_ERROR(1000),

    /**
     * Illegal request parameters
     */
    INVALID_PARAMETERS(1001),

    /**
     * Illegal timestamp format
     */
    INVALID_TIMESTAMP(1002),

    /**
     * Illegal data stream format from client.
     */
    INVALID_BUFFER(1003),

    /**
     * Failed to verify the signature of the data from client.
     */
    SIGN_FAILED(1004),


    /**
     * {@link com.android.volley.VolleyError}
     */
    VOLLEY_ERROR(2000),

    UNKNOWN_ERROR(3000),

    /**
     * out of stock
     */
    OUT_OF_STOCK(4000),

    NOT_FOUND(4001),

    /**
     * last item does not exist.
     */
    LAST_ITEM_NOT_EXIST(4002),

    /**
     * the request session_id time out
     */
    SESSION_INVAILD(6001);

    private int mType;

    private ResultCode(int type) {
        mType = type;
    }

    public int getValue() { return mType; }

    public static ResultCode getType(int value) {
        ResultCode[] types = values();
        for (ResultCode t : types) {
            if (t.getValue() ==  value) {
                return t;
            }
        }
        return VOLLEY_ERROR;
    }
}
