package cn.dradaria.neopush.protocol.http;

/**
 * One form field of a push server request.
 */
public class RequestParam {
    public final String key;
    public final String value;

    public RequestParam(String key, String value) {
        this.key = key;
        this.value = value == null ? "" : value;
    }
}
