package cn.dradaria.neopush.protocol.model.message;

/**
 * A socket failure reported to the connection: 2 channel closed, 3 socket error or end of
 * stream, 4 protocol error, 5 other.
 */
public class ErrorMsg {
    private final int errorCode;

    public ErrorMsg(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
