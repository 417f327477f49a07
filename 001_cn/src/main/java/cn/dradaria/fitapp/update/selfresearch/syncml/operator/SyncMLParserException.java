package cn.dradaria.fitapp.update.selfresearch.syncml.operator;

/**
 * A server command that lacks a part the client needs.
 */
public class SyncMLParserException extends Exception {

    public SyncMLParserException(String message) {
        super(message);
    }
}
