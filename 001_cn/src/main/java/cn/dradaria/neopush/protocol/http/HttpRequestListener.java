package cn.dradaria.neopush.protocol.http;

public interface HttpRequestListener {
    void onStart();

    void onError(int code);

    void onComplete(String result);
}
