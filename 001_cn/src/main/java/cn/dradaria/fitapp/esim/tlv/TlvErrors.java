/*
 * Holds the checked TlvException type, with constructors for a message alone and for a message
 * plus a cause.
 */
package cn.dradaria.fitapp.esim.tlv;

public class TlvErrors {

    public static class TlvException extends Exception {

        public TlvException(final String message) {
            super(message);
        }

        public TlvException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

}
