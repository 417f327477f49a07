/*
 * Runs a dedicated thread that reads bytes from a socket channel and cuts them into
 * length-prefixed frames. The reads go either straight to the channel or through an SSL handler.
 * Each frame is parsed into a server message and posted to a master Handler. Each frame starts
 * with a four-byte header whose last three bytes give the body length, so run() gathers reads in
 * mFrameBuffer and consumeData() takes out the complete frames. Bytes of an unfinished trailing
 * frame are kept in tempBuffer, and run() puts them in front of the next read before consuming
 * again. Read failures and end of stream end the loop and post an ErrorMsg code to the master,
 * unless quit() stopped the reader on purpose.
 */
package cn.dradaria.neopush.protocol;

import android.os.Handler;
import android.os.Message;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.model.MessageFactory;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.message.ErrorMsg;
import cn.dradaria.neopush.protocol.ssl.SSLHandler;

import java.io.IOException;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;

public class NeoPushSocketReader extends Thread {
    private static final String TAG = NeoPushSocketReader.class.getName();
    private static final boolean DEBUG = true;

    private Handler mMaster;
    private SocketChannel mSocket;
    private SSLHandler mSSLHandler;
    /**
     * Holds received bytes from index 0 up to its position. It starts at the maximum payload size
     * and is replaced by a larger buffer when leftover bytes plus newly read bytes do not fit.
     */
    private ByteBuffer mFrameBuffer;
    /**
     * Holds the bytes of an unfinished frame left over by consumeData(). run() joins them in front
     * of the next read and then sets this back to null.
     */
    private ByteBuffer tempBuffer;
    private NeoPushSocketOptions mOptions;

    /**
     * Set by quit(), by end of stream and in the outer failure path; it is checked after each
     * successful read pass to leave the loop.
     */
    private boolean mStopped = false;
    /**
     * Set only by quit(). It suppresses ErrorMsg notifications so that a deliberate shutdown is
     * not reported as a failure.
     */
    private boolean stopBySelf = false;

    public NeoPushSocketReader(Handler handler, SocketChannel socket,
            NeoPushSocketOptions options, String threadName) {
        super(threadName);

        mMaster = handler;
        mSocket = socket;
        mOptions = options;

        mFrameBuffer = ByteBuffer.allocate(options.getMaxPayloadSize());
    }

    public NeoPushSocketReader(Handler handler, SocketChannel socket, SSLHandler sslhandler,
            NeoPushSocketOptions options, String threadName) {
        super(threadName);

        mMaster = handler;
        mSocket = socket;
        mOptions = options;

        mFrameBuffer = ByteBuffer.allocate(options.getMaxPayloadSize());
        mSSLHandler = sslhandler;
    }

    /**
     * Copies bytes 0 up to the current position with absolute gets, so the buffer's position and
     * limit are left as they were.
     */
    private byte[] buffer2bytes(ByteBuffer b) {
        byte[] bytes = new byte[b.position()];
        for (int i = 0; i < b.position(); i++) {
            bytes[i] = b.get(i);
        }
        return bytes;
    }

    int pendingCount = 0;
    /**
     * Returns the total frame length. Bytes offset+1 to offset+3 form a big-endian 24-bit body
     * length, and 4 is added for the header; byte offset itself is not part of the length. For
     * example, header bytes x, 0x00, 0x01, 0x02 give 258 + 4 = 262.
     */
    public static int bytesToInt(byte[] src, int offset, boolean bLowBitFirst) {
        int ret = ((src[offset + 1] & 0xFF) << 16 | (src[offset + 2] & 0xFF) << 8
                 | (src[offset + 3] & 0xFF)) + 4;
        NeoLog.i("pushlog", "byte lengh" + ret);
        return ret;
    }

    /**
     * Parses as many complete frames as the buffered bytes hold. With fewer than four bytes
     * nothing is cleared, so the next read in run() appends to them.
     */
    private boolean consumeData() throws NeoPushException {
        int readCount = mFrameBuffer.position();
        if(readCount < 4) {
           return false;
        }
        int tLen = bytesToInt(buffer2bytes(mFrameBuffer), 0, true);
        if (tLen == mFrameBuffer.position()) { //正常情况下没有拆分数据
            ServerMessage msg = MessageFactory.getServerMessage(mFrameBuffer);
            NeoLog.i("pushlog", "receive message type = " + msg.getMessageType());
            notify(msg);
            ((Buffer)mFrameBuffer).clear();
        } else {
            // This branch handles both several frames arriving in one read and a first frame that
            // is still unfinished. In the second case the loop exits at once and every byte is
            // moved to tempBuffer.
            NeoLog.i("pushlog", "发生粘包");
            try{
                while (true) {
                    //剩余数据不够一个包时继续接收
                    if (mFrameBuffer.position() < 4
                            || bytesToInt(buffer2bytes(mFrameBuffer), 0, true) > mFrameBuffer
                                    .position()) {
                        break;
                    }
                    tLen = bytesToInt(buffer2bytes(mFrameBuffer), 0, true);
                    // Takes a snapshot of every buffered byte, needed because mFrameBuffer is
                    // cleared below before the remainder is written back into it.
                    byte[] tBufByte = new byte[mFrameBuffer.position()];
                    for (int i = 0; i < mFrameBuffer.position(); i++) {
                        tBufByte[i] = mFrameBuffer.get(i);
                    }

                    //截出完整包
                    ByteBuffer tContentBuf = ByteBuffer.allocate(tLen);
                    // Takes the first tLen bytes. For example, with 10 bytes buffered and a
                    // declared length of 6, bytes 0 to 5 form this frame.
                    tContentBuf.put(tBufByte, 0, tLen);
                    StringBuilder tContentlog = new StringBuilder();
                    for (int i = 0; i < tContentBuf.capacity(); i++) {
                        tContentlog.append(tContentBuf.get(i) + ",");
                    }
                    NeoLog.i("pushlog", "拆分后" + tContentlog.toString());
                    ServerMessage msg = MessageFactory.getServerMessage(tContentBuf);
                    NeoLog.i("pushlog", "receive message type = " + msg.getMessageType());
                    notify(msg);

                    ((Buffer)tContentBuf).clear();
                    //将剩余数据保存在mFrameBuffer中
                    ((Buffer)mFrameBuffer).clear();
                    NeoLog.i("pushlog", "重新组装！" + tLen + "     " + tBufByte.length);
                    // Continuing the example, bytes 6 to 9 are put back starting at index 0,
                    // leaving position 4 for the next loop check.
                    mFrameBuffer.put(tBufByte, tLen, tBufByte.length - tLen);
                }
                NeoLog.i("pushlog", "拆分后mFrameBuffer.position" + mFrameBuffer.position());
                // Position 0 means the buffered bytes ended exactly on a frame boundary.
                if (mFrameBuffer.position() == 0) {
                    NeoLog.i("pushlog", "清理mFrameBuffer");
                    ((Buffer)mFrameBuffer).clear();
                } else {
                    // An unfinished tail moves to tempBuffer and mFrameBuffer is emptied, so the
                    // next read fills from index 0 and run() joins the two pieces again.
                    tempBuffer = ByteBuffer.allocate(mFrameBuffer.position());
                    byte[] tRemainByte = buffer2bytes(mFrameBuffer);
                    tempBuffer.put(tRemainByte, 0, tRemainByte.length);
                    ((Buffer)mFrameBuffer).clear();
                }
            }catch(Exception e){
                // Within this branch, any exception from parsing or copying drops all buffered
                // bytes, and reading goes on with an empty buffer.
                e.printStackTrace();
                NeoLog.i("pushlog", "发生异常");
                ((Buffer)mFrameBuffer).clear();
            }catch(AssertionError ae){
                // An AssertionError returns without clearing, so mFrameBuffer keeps whatever it
                // held at that point.
                return false;
            }
        }
        return false;
    }

    /**
     * Posts the object to the master Handler's queue so that it is handled on that Handler's
     * thread; nothing is sent when no master was given.
     */
    protected void notify(Object message) {
        if (mMaster != null) {
            Message msg = mMaster.obtainMessage();
            msg.obj = message;
            mMaster.sendMessage(msg);
        }
    }

    /**
     * Closing the channel makes a read blocked on it in run() end with an exception. Because
     * stopBySelf is set first, that exception path does not notify the master.
     */
    public void quit() {
        mStopped = true;
        stopBySelf = true;
        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();

        int errorCode = 0;

        ErrorMsg errMsg = null;
        {
            // Starts from an empty buffer so the first read fills from index 0.
            mFrameBuffer.clear();
        }

        while (true) {
            int readCount = 0;
            try {
                try {
                    if (mSSLHandler != null) {
                        // Both paths read into mFrameBuffer at its current position, so fewer than
                        // four bytes kept by the previous pass are extended rather than
                        // overwritten.
                        readCount = mSSLHandler.doRead(mFrameBuffer);
                    } else {
                        readCount = mSocket.read(mFrameBuffer);
                    }
                    if (readCount > 0) {
                        StringBuilder str = new StringBuilder();
                        for (int i = 0; i < readCount; i++) {
                            str.append(mFrameBuffer.get(i)).append(",");
                        }
                        NeoLog.i("pushlog", "receive message data = " + str);
                        try {
                            // A leftover tail from consumeData() must come before the newly read
                            // bytes. Both are joined into a fresh tempBuffer and then copied back
                            // into mFrameBuffer for parsing.
                            if (tempBuffer != null && tempBuffer.position() > 0) {
                                int tempLen = tempBuffer.position();
                                byte[] tExistBuf = buffer2bytes(tempBuffer);
                                byte[] tNewBuf = buffer2bytes(mFrameBuffer);
                                tempBuffer = ByteBuffer.allocate(tempLen + mFrameBuffer.position());
                                tempBuffer.put(tExistBuf, 0, tExistBuf.length);
                                tempBuffer.put(tNewBuf, 0, tNewBuf.length);
                                ((Buffer)mFrameBuffer).clear();
                                // The buffer grows only when the joined bytes exceed its capacity.
                                // For example, a 100-byte tail plus 1000 new bytes against a
                                // 1024-byte buffer needs 1100 bytes. Growth is refused once the
                                // joined size reaches the maximum allocate size.
                                if (mFrameBuffer.capacity() < tempBuffer.position()) {
                                    //长度超过最大分配空间时停止读取
                                    if (tempBuffer.capacity() >= mOptions.getMaxAllocatesize()) {
                                        NeoLog.i("pushlog", "too large  buffer size");
                                        // Stops reading, reports code 5 to the master and
                                        // closes the socket.
                                        if (!stopBySelf) {
                                            notify(new ErrorMsg(5));
                                        }
                                        quit();
                                        break;
                                    }
                                    // The replacement buffer keeps the larger capacity for all
                                    // later reads.
                                    mFrameBuffer = ByteBuffer.allocate(tempBuffer.capacity());
                                    ((Buffer)mFrameBuffer).clear();
                                    NeoLog.i("pushlog", "expand buffer size");
                                }
                                mFrameBuffer.put(buffer2bytes(tempBuffer));
                                ((Buffer)tempBuffer).clear();
                                tempBuffer = null;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        consumeData();
                    } else if (readCount < 0) {
                        if (DEBUG) {
                            NeoLog.e("pushlog", "run() : ConnectionLost");
                        }
                        mStopped = true;
                        // skip notifying when the client quit on purpose
                        if (!stopBySelf) {
                            errMsg = new ErrorMsg(3);
                            notify(errMsg);
                        }
                    }
                    // A zero-byte read keeps the loop going; the loop ends only when the reader is
                    // stopped or the socket is no longer connected.
                    if (mStopped || !mSocket.isConnected()) {
                        break;
                    }
                } catch (NeoPushException e) {
                    errorCode = 4;
                    if (DEBUG)
                        NeoLog.e("pushlog", "run() : NeoPushException " + e.toString());
                    if (!stopBySelf) {
                        if (DEBUG) {
                            NeoLog.e("pushlog", "notify have error");
                        }
                        errMsg = new ErrorMsg(errorCode);
                        notify(errMsg);
                    }
                    break;
                } catch (SocketException e) {
                    errorCode = 3;
                    if (DEBUG) {
                        NeoLog.e("pushlog", "run() : SocketException " + e.toString());
                    }
                    if (!stopBySelf) {
                        if (DEBUG) {
                            NeoLog.e("pushlog", "notify have error");
                        }
                        errMsg = new ErrorMsg(errorCode);
                        notify(errMsg);
                    }
                    break;
                } catch (AsynchronousCloseException e) {
                    // quit the reader
                    errorCode = 2;
                    if (DEBUG) {
                        NeoLog.e("pushlog", "run() : IOException " + e.toString());
                    }
                    if (!stopBySelf) {
                        if (DEBUG) {
                            NeoLog.e("pushlog", "notify have error");
                        }
                        errMsg = new ErrorMsg(errorCode);
                        notify(errMsg);
                    }
                    break;
                } catch (IOException e) {
                    errorCode = 3;
                    if (DEBUG) {
                        NeoLog.e("pushlog", "run() : IOException " + e.toString());
                    }
                    if (!stopBySelf) {
                        if (DEBUG) {
                            NeoLog.e("pushlog", "notify have error");
                        }
                        errMsg = new ErrorMsg(errorCode);
                        notify(errMsg);
                    }
                    break;
                } catch (IllegalStateException e) {
                    errorCode = 3;
                    if (DEBUG) {
                        NeoLog.e("pushlog", "run() : IOException " + e.toString());
                    }
                    if (!stopBySelf) {
                        if (DEBUG) {
                            NeoLog.e("pushlog", "notify have error");
                        }
                        errMsg = new ErrorMsg(errorCode);
                        notify(errMsg);
                    }
                    break;
                } catch (Exception e) {
                    errorCode = 5;
                    if (DEBUG) {
                        NeoLog.e("pushlog", "run() : Exception 1 " + e.toString());
                    }
                    if (!stopBySelf) {
                        if (DEBUG) {
                            NeoLog.e("pushlog", "notify have error");
                        }
                        errMsg = new ErrorMsg(errorCode);
                        notify(errMsg);
                    }
                    break;
                } catch (AssertionError e) {
                    errorCode = 5;
                    if (DEBUG) {
                        NeoLog.e("pushlog", "run() : Exception 1 " + e.toString());
                    }
                    if (!stopBySelf) {
                        if (DEBUG) {
                            NeoLog.e("pushlog", "notify have error");
                        }
                        errMsg = new ErrorMsg(errorCode);
                        notify(errMsg);
                    }
                    break;
                }
            } catch (Throwable e) {
                // unexpected failure: report a pending error code, then stop
                if (errorCode != 0 && !stopBySelf) {
                    NeoLog.e("pushlog", "notify have error");
                    notify(new ErrorMsg(errorCode));
                }
                // The throwable is rethrown after the reader is marked stopped, so the thread ends
                // with it. errorCode is non-zero here only if an inner handler had already set it
                // before failing.
                mStopped = true;
                throw e;
            }
        }

        // Reached after every break, so the stopped flag holds on all normal exit paths.
        mStopped = true;
        if (DEBUG)
            NeoLog.d("pushlog", "ended");
    }

}
