/*
 * Exception type for the zeus engine that can carry a ScanResult.ErrorCode alongside the usual
 * message and cause.
 */
package com.alibaba.wlc.zeus;

import com.alibaba.wlc.common.exception.WlcException;

public class ZeusException extends WlcException {
    /**
     * Stays ZErrNone for the constructors that take only a message or a cause.
     */
    protected ScanResult.ErrorCode errorCode = ScanResult.ErrorCode.ZErrNone;

    public ZeusException() {
        super();
    }

    /**
     * Integer codes go through ErrorCode.fromInt, so an unlisted code makes getError return null;
     * for example, -2 gives ZErrMemory.
     */
    public ZeusException(int errorcode) {
        errorCode = ScanResult.ErrorCode.fromInt(errorcode);
    }

    public ZeusException(int errorcode, String s) {
        super(s);
        errorCode = ScanResult.ErrorCode.fromInt(errorcode);
    }

    public ZeusException(int errorcode, String s, Throwable t) {
        super(s, t);
        errorCode = ScanResult.ErrorCode.fromInt(errorcode);
    }

    public ZeusException(int errorcode, Throwable cause) {
        super(cause);
        errorCode = ScanResult.ErrorCode.fromInt(errorcode);
    }

    public ZeusException(String detailMessage) {
        super(detailMessage);
    }

    public ZeusException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ZeusException(Throwable cause) {
        super(cause);
    }

    public ScanResult.ErrorCode getError() {
        return errorCode;
    }
}
