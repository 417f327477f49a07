/*
 * Builds the device activation message: header type 24, followed by the package name and the
 * registration id, each wrapped in VariableData. Each constructor creates the header first and
 * then calls getByteLength, which stores the total length in that header. writeBuffer then writes
 * the same two strings in the same order. The AppId and AppKey values are kept only for their
 * getters and are neither counted nor written.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.VariableData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 设备激活
 *
 */
public class Active extends ClientMessage {

	private String packageName;

	private String regId;

	private String AppId;

	private String Appkey;
    /**
     * Overwritten by getByteLength, which starts again from 8 on each call so that repeated calls
     * don't add up.
     */
    private int length = 8;
	public Active(String pkgName, String regId) {
		this.packageName = pkgName;
		this.regId = regId;
		// The header must exist before getByteLength runs, because getByteLength calls
		// mHeader.setMsgLength.
		this.mHeader = new MessageHeader(24);
		try {
			getByteLength();
		} catch (UnsupportedEncodingException e) {
			// Never happened.
			e.printStackTrace();
		} catch (NeoPushException e) {
			// Never happened.
			e.printStackTrace();
		}
	}

	public Active(String pkgName, String regId, String AppId, String AppKey) {
		this.packageName = pkgName;
		this.regId = regId;
		this.AppId = AppId;
		this.Appkey = AppKey;
		this.mHeader = new MessageHeader(24);
		try {
			getByteLength();
		} catch (UnsupportedEncodingException e) {
			// Never happened.
			e.printStackTrace();
		} catch (NeoPushException e) {
			// Never happened.
			e.printStackTrace();
		}
	}

	    public String getAppID(){
	        return AppId;
	    }
	    public String getAppKey(){
	        return Appkey;
	    }
	@Override
	protected void getByteLength() throws UnsupportedEncodingException,
			NeoPushException {
		length = 8;

		// With "com.a" (5 bytes) and regId "r1" (2 bytes), length becomes 8 + 5 + 2 = 15. A null
		// string throws NullPointerException, which the constructors don't catch.
		length += packageName.getBytes("UTF-8").length;
		length += regId.getBytes("UTF-8").length;
		mHeader.setMsgLength(length);
		NeoLog.i("pushdev", "active packageName = " + packageName);
		NeoLog.i("pushdev", "active regId = " + regId);
		
		NeoLog.i("pushdev", "active length = " + length);
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRegId() {
		return regId;
	}

	@Override
	public void writeBuffer(ByteBufferOutputStream os) throws IOException,
			NeoPushException {
		// clear() resets the shared stream before the header is written, and flip() afterwards
		// makes the written bytes readable.
		os.clear();
		os.write(mHeader.getHeadBytes());
		os.write(new VariableData(packageName).getPayload());
		os.write(new VariableData(regId).getPayload());
		os.flip();
	}
	
	

}
