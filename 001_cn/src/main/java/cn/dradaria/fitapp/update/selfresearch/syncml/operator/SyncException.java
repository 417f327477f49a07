package cn.dradaria.fitapp.update.selfresearch.syncml.operator;

/**
 * A failed SyncML exchange: the HTTP or SyncML status code and what went wrong. Unchecked: the
 * commands catch it where they can answer it, and a message builder may throw it through.
 */
public class SyncException extends RuntimeException {

    private final int code;

    public SyncException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
