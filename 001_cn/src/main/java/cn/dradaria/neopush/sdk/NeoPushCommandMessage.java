package cn.dradaria.neopush.sdk;

/**
 * The outcome of a push command (register_app, set_alias, set_topic, ...) for the app's receiver.
 */
public class NeoPushCommandMessage {
    private String command;
    private boolean result;
    private String reason;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "NeoPushCommandMessage{command=" + command + ", result=" + result + ", reason=" + reason + "}";
    }
}
