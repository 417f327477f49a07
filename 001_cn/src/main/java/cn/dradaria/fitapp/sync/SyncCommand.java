/*
 * Serializable holder for a command string and a nested Payload carrying content text. Payload is
 * a non-static inner class, so each Payload instance holds a reference to an enclosing
 * SyncCommand.
 */
package cn.dradaria.fitapp.sync;

import java.io.Serializable;

public class SyncCommand implements Serializable {
    private static final long serialVersionUID = 6020145286145801207L;
    public class Payload implements Serializable {
        private String content;

        public String getContent() {
            return content;
        }
    }

    private String command;
    private Payload data;

    public String getCommand() {
        return command;
    }

    public Payload getData() {
        return data;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setData(Payload data) {
        this.data = data;
    }
}
