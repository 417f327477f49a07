package cn.dradaria.accountsdk.http.util;

/**
 * Thrown when request parameters can't be sealed (1) or a response can't be opened (2).
 */
public class SecureClientException extends RuntimeException {
    private final int code;

    public SecureClientException(int code) {
        super("secure client error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
