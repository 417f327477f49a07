/*
 * Parses the server's answer to a connect. The return code is the unsigned byte at offset 4. Only
 * when it is 0 is a sign string read from the bytes after it.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.VariableData;
import cn.dradaria.neopush.protocol.utils.ByteUtils;

import java.nio.ByteBuffer;

/**
 * 服务器返回的应答
 *
 */
public class ConnectAck extends ServerMessage {
	// code
	private int returnCode;

	// sign
	private String returnSign;

	public ConnectAck(ByteBuffer buffer) {
		super(buffer);

	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnSign() {
		return returnSign;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see cn.dradaria.neopush.protocol.model.ServerMessage#parser()
	 */
	@Override
	public void parser() {
		// The mask makes the byte unsigned, so 0xFF reads as 255 and not -1.
		returnCode = mPayload.get(4) & 0x00FF;
		if (returnCode == 0) {
			int returnSignLength = ((mPayload.get(5) << 8) & 0xFF00)
					+ (mPayload.get(6) & 0x00FF);
			// The slice runs from offset 5 to returnSignLength + 6, so it takes in the two length
			// bytes. For a length of 3 it covers 5 through 9, and VariableData decodes it.
			byte[] signBytes = ByteUtils.trimBytes(mPayload, 5,
					returnSignLength + 7 - 1);
			returnSign = new VariableData(signBytes).getData();
		} else {
			// Any non-zero code leaves the sign null.
			returnSign = null;
		}
	}
}
