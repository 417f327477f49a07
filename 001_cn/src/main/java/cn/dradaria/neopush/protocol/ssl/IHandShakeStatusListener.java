package cn.dradaria.neopush.protocol.ssl;

import javax.net.ssl.SSLEngineResult;

public interface IHandShakeStatusListener {
    void onHandShakeStatus(SSLEngineResult.HandshakeStatus status);
}
