/*
 * Lists socket and connection-setup states, each pairing a numeric code with a string resource id
 * for a user-facing summary that code() and summary() expose.
 */
package cn.dradaria.fitapp.wifidirect.connection;

import cn.dradaria.fitapp.R;

public enum SocketState {
    /**
     * code is separate from ordinal(): 11 is not used, so from STATE_SOCKET_CONNECT_TO_WATCH_FAIL
     * onward each code is one more than its ordinal.
     */
    STATE_SOCKET_CONNECTING(0, R.string.socket_pipe_broken),
    STATE_SOCKET_PIPE_BROKEN(1, R.string.socket_pipe_broken),
    STATE_SOCKET_PIPE_ESTABLISHMENT(2, R.string.socket_pipe_establishment),

    STATE_SOCKET_CONNECT_TIMEOUT(3, R.string.socket_connection_timeout),
    STATE_SOCKET_START_CREATE_ACCESS_POINT(4, R.string.socket_connection_timeout),
    STATE_SOCKET_CREATE_ACCESS_POINT_SUCCESS(5, R.string.socket_connection_timeout),
    STATE_SOCKET_CREATE_ACCESS_POINT_FAIL(6, R.string.socket_connection_timeout),
    STATE_SOCKET_START_FOUND_SERVICE(7, R.string.socket_connection_timeout),
    STATE_SOCKET_FOUND_SERVICE(8, R.string.socket_connection_timeout),
    STATE_SOCKET_NOT_FOUND_SERVICE(9, R.string.socket_connection_timeout),
    STATE_SOCKET_START_CONNECT_TO_WATCH(10,R.string.socket_connection_timeout),
    STATE_SOCKET_CONNECT_TO_WATCH_FAIL(12,R.string.socket_connection_timeout),
    STATE_SOCKET_BLUETOOTH_NOT_CONNECTED(13, R.string.socket_pipe_broken),
    STATE_SOCKET_CONNECT_EXCEPTION(14, R.string.socket_pipe_broken);

    private final int code;
    /**
     * Holds an R.string resource id, not text; it has to be resolved through a Context to show the
     * message.
     */
    private final int summary;

    private SocketState(int code, int summary) {
        this.code = code;
        this.summary = summary;
    }

    public int code() {
        return code;
    }

    public int summary() {
        return summary;
    }

}
