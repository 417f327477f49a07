/*
 * Extends TransferMessage with a nested result message and its own action field. The two-argument
 * constructor stores action both in the superclass and here. getAction and setAction are
 * overridden to use only this class's field, so after setAction the superclass copy keeps the
 * constructor value while getAction through any reference returns the new one.
 */
package cn.dradaria.wearstore.model;

import java.io.Serializable;

public class TransferEnvelope extends TransferMessage implements Serializable {
    private static final long serialVersionUID = 8908711199447289699L;
    private TransferMessage.MessageAction action;
    private TransferMessage result;

    public TransferEnvelope() {
    }

    public TransferEnvelope(long sessionId, TransferMessage.MessageAction action) {
        super(sessionId, action);
        this.action = action;
    }

    @Override
    public TransferMessage.MessageAction getAction() {
        return this.action;
    }

    public TransferMessage getResult() {
        return this.result;
    }

    @Override
    public void setAction(TransferMessage.MessageAction messageAction) {
        this.action = messageAction;
    }

    public void setResult(TransferMessage transferMessage) {
        this.result = transferMessage;
    }
}
