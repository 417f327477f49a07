package cn.dradaria.accountsdk.http.util;

/**
 * An HTTP answer: its status and its body text.
 */
public class HttpRequestorResult {
    private final int statusCode;
    private final String content;

    HttpRequestorResult(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }

    public String getBody() {
        return content;
    }
}
