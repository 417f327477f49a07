package cn.dradaria.fitapp.update.selfresearch.syncml.operator;

/**
 * The server's challenge (status 401 or 407): the nonce and the scheme to sign the next message
 * with.
 */
public class AuthenticationException extends SyncException {

    private final String nextNonce;
    private final String nonceFormat;
    private final String authMethod;

    public AuthenticationException(int code, String nextNonce, String nonceFormat, String authMethod) {
        super(code, "authentication required");
        this.nextNonce = nextNonce;
        this.nonceFormat = nonceFormat;
        this.authMethod = authMethod;
    }

    public String getNextNonce() {
        return nextNonce;
    }

    public String getNonceFormat() {
        return nonceFormat;
    }

    public String getAuthMethod() {
        return authMethod;
    }
}
