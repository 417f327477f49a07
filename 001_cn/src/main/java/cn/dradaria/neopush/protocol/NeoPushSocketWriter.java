/*
 * Encodes client messages and writes them to a socket channel, either directly or through an SSL
 * handler, on the thread of the Looper given at construction. Callers pass messages to forward(),
 * which queues them with the message type as what. handleMessage() later encodes each message into
 * the shared output buffer and writes until that buffer is drained. Write failures are reported to
 * the master Handler as ErrorMsg codes, and quit() stops the looper so queued messages are no
 * longer handled.
 */
package cn.dradaria.neopush.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.message.ErrorMsg;
import cn.dradaria.neopush.protocol.ssl.SSLHandler;

import java.io.IOException;
import java.net.SocketException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;

public class NeoPushSocketWriter extends Handler {
    private static final String TAG = NeoPushSocketWriter.class.getName();
    private static final boolean DEBUG = true;
    private final SocketChannel mSocket;
    private final NeoPushSocketOptions mOptions;
    /**
     * A single reusable output buffer sized to the maximum payload. Sharing it is possible because
     * the Handler handles one message at a time, and each message is drained before the next.
     */
    private final ByteBufferOutputStream mBuffer;    
    private final Handler mMaster;
    private final Looper mLooper;
    private SSLHandler mSSLHandler;

    public NeoPushSocketWriter(Looper looper, Handler handler,
            SocketChannel socket,
            NeoPushSocketOptions options) {
        super(looper);

        mLooper = looper;
        mMaster = handler;
        mSocket = socket;
        mOptions = options;
        mBuffer = new ByteBufferOutputStream(mOptions.getMaxPayloadSize(), mOptions.getMaxPayloadSize());
    }
    public NeoPushSocketWriter(Looper looper, Handler handler,
            SocketChannel socket, SSLHandler sslhandler,
            NeoPushSocketOptions options) {
        super(looper);

        mLooper = looper;
        mMaster = handler;
        mSocket = socket;
        mOptions = options;
        mBuffer = new ByteBufferOutputStream(mOptions.getMaxPayloadSize(), mOptions.getMaxPayloadSize());
        mSSLHandler = sslhandler;
    }

    private void notify(Object message) {
        Message msg = mMaster.obtainMessage();
        msg.obj = message;
        mMaster.sendMessage(msg);
    }

    private void notify(Object message, int what) {
        Message msg = mMaster.obtainMessage();
        msg.obj = message;
        msg.what = what;
        mMaster.sendMessage(msg);
    }

    /**
     * Rejects a message whose header length exceeds the payload limit before anything is encoded,
     * so an oversized message never reaches the channel.
     */
    private void sendClientMessage(ClientMessage message) throws IOException, NeoPushException {
    	if(message.getMessageHeader().getMsgLength() > mOptions.getMaxPayloadSize()) {
    		throw new NeoPushException("message exceeds limit");
    	}
    	message.writeBuffer(mBuffer);
    }

    /**
     * Can be called from any thread. The message is queued and written later on the looper thread,
     * in the order it was sent.
     */
    public void forward(ClientMessage message) {
        Message msg = obtainMessage();
        msg.obj = message;
        msg.what = message.getMessageHeader().getMsgType();
        
        // keep only the latest queued message of type 1
        if (msg.what == MessageHeader.CONNECT) {
            removeMessages(MessageHeader.CONNECT);
        }
        sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        NeoLog.d("pushio", "NeoPushSocketWriter handleMessage " + msg.what);
        try {
            sendClientMessage((ClientMessage)msg.obj);
            // Keeps writing while the output buffer reports remaining bytes, since a single
            // channel or SSL write may send only part of them.
            while(mBuffer.remaining() > 0)
            {
                int buffer_length = mBuffer.getBuffer().remaining();
                StringBuilder buffer_content = new StringBuilder();
                for(int i = 0; i < buffer_length; i++)
                {
                    buffer_content.append(mBuffer.getBuffer().get(i)).append(" ");
                }
                NeoLog.e("pushio", "write buffer " + buffer_content);
                int code =  0;
                if (mSSLHandler != null) {
                	code = mSSLHandler.doWrite(mBuffer.getBuffer());
                	NeoLog.i("pushlog", "socket send return code=" + code);
                } else {
                	code = mSocket.write(mBuffer.getBuffer());
                	NeoLog.i("pushlog", "not ssl socket send return code=" + code);
                }
            }
        } catch (SocketException e) {
        	// Socket failures are reported as code 3. An asynchronous close is not reported, and
        	// any other exception or assertion failure becomes code 5.
        	notify(new ErrorMsg(3));
            if (DEBUG) NeoLog.d(TAG, "NeoPushSocketWriter " + e.toString());
        } catch (AsynchronousCloseException e) {
            // channel closed asynchronously, no need to notify
            if (DEBUG) NeoLog.d(TAG, "NeoPushSocketWriter " + e.toString());
        } catch (IllegalStateException e) {
        	notify(new ErrorMsg(5));
            if (DEBUG) {
                NeoLog.d(TAG, "NeoPushSocketWriter " + e.toString());
            }
		} catch (Exception e) {
        	notify(new ErrorMsg(5));
            if (DEBUG) {
                NeoLog.d(TAG, "NeoPushSocketWriter " + e.toString());
            }
		} catch (AssertionError e) {
			notify(new ErrorMsg(5));
			if (DEBUG) {
				  NeoLog.d(TAG, "NeoPushSocketWriter " + e.toString());
			}
		}
    }

    public void quit() {
        if (mLooper != null) {
            // Stops only the looper this writer runs on; the socket channel is left open.
            mLooper.quit();
        }
    }
}
