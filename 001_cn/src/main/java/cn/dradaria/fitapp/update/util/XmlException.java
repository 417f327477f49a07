package cn.dradaria.fitapp.update.util;

/**
 * Checked exception with an optional message and no extra state.
 */
public class XmlException extends Exception {

    public XmlException() {
        super();
    }

    public XmlException(String msg) {
        super(msg);
    }
}
