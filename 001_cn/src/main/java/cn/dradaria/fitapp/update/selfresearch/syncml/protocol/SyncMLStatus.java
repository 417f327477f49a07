package cn.dradaria.fitapp.update.selfresearch.syncml.protocol;

/**
 * The client's status for one server command: which message and command it answers, the
 * command's name, its target and the status code; an Exec also carries the server's correlator,
 * which the final report must quote.
 */
public class SyncMLStatus {

    private final String msgRef;
    private final String cmdRef;
    private final String cmd;
    private final String targetRef;
    private final int code;
    private String correlator;

    public SyncMLStatus(String msgRef, String cmdRef, String cmd, String targetRef, int code) {
        this.msgRef = msgRef;
        this.cmdRef = cmdRef;
        this.cmd = cmd;
        this.targetRef = targetRef;
        this.code = code;
    }

    public String getMsgRef() {
        return msgRef;
    }

    public String getCmdRef() {
        return cmdRef;
    }

    public String getCmd() {
        return cmd;
    }

    public String getTargetRef() {
        return targetRef;
    }

    public int getCode() {
        return code;
    }

    public String getCorrelator() {
        return correlator;
    }

    public void setCorrelator(String correlator) {
        this.correlator = correlator;
    }
}
