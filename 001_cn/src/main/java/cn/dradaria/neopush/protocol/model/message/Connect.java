/*
 * Builds the connect message that opens the long connection. Builder collects the fields, and
 * builder() passes them to the private constructor. The constructor copies them, computes length,
 * and creates a type-1 header with it. writeBuffer emits flag and protocol version, then three
 * VariableData strings, then ip, latitude, longitude and network in fixed big-endian byte slices.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.VariableData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 长连接建立connect报文
 */
public class Connect extends ClientMessage {

	// connect type
	private int type = 1;
	// packet length
	private int length;
	public byte[] mPayload;
	// flag
	private int flag;
	// protocol version
	private int protocolVersion;
	// package name
	private String packageName;
	// ticket
	private String ticket;
	// ip address
	private int ip;
	// device id
	private String deviceId;
	// location latitude
	private int latitude = 0;
	// location longitude
	private int longitude = 0;
	// network type
	private int network;

	/**
	 * Only Builder.builder() reaches this constructor, so every field comes from the Builder.
	 */
	private Connect(Builder builder) {
		flag = builder.Flag;
		protocolVersion = builder.ProtocolVersion;
		packageName = builder.PackageName;
		ticket = builder.Ticket;
		ip = builder.Ip;
		deviceId = builder.DeviceId;
		latitude = builder.Latitude;
		longitude = builder.Longitude;
		network = builder.Network;

		try {
			getByteLength();
		} catch (UnsupportedEncodingException e) {
			// Never happened.
			e.printStackTrace();
		} catch (NeoPushException e) {
			// When ticket or deviceId is null, the exception lands here before length is assigned,
			// so the header is built with length 0.
			e.printStackTrace();
		}

		// The header is created after getByteLength because it needs the final length.
		mHeader = new MessageHeader(type, length);
	}

		@Override
		protected void getByteLength() throws UnsupportedEncodingException,
				NeoPushException {

			// Only ticket and deviceId are required; a null packageName is allowed and handled
			// below.
			if(ticket == null || deviceId == null){
				throw new NeoPushException("Ticket or DeviceId is null");
			}
			length = 15;
			if(packageName == null){
				// A null package name still counts 2 bytes.
				length += 2;
			}else {
				length += packageName.getBytes("UTF-8").length;
			}
			length += ticket.getBytes("UTF-8").length;
			length += deviceId.getBytes("UTF-8").length;

			// Example: package "com.a" (5), ticket "t1" (2), device "d123" (4) gives 15 + 5 + 2 +
			// 4 + 6 = 32.
			length += 6;
		}

	public String getDeviceId() {
		return deviceId;
	}

	public int getFlag() {
		return flag;
	}

	public int getIp() {
		return ip;
	}

	public int getLatitude() {
		return latitude;
	}

	public int getLength() {
		return length;
	}

	public int getLongitude() {
		return longitude;
	}

	public int getNetwork() {
		return network;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	public String getTicket() {
		return ticket;
	}

	public int getType() {
		return type;
	}

	@Override
	public void writeBuffer(ByteBufferOutputStream os) throws IOException,
			NeoPushException {
		// clear() first, so that bytes from an earlier message on the same stream are not kept.
		os.clear();
		os.write(mHeader.getHeadBytes());
		os.write(flag);
		os.write(protocolVersion);
		// The string order here is the order the receiver reads, so it must not be changed.
		os.write(new VariableData(packageName).getPayload());
		os.write(new VariableData(ticket).getPayload());
		os.write(new VariableData(deviceId).getPayload());

		// The ip goes most significant byte first; 0xC0A80001 is written as C0 A8 00 01.
		os.write((ip >> 24) & 0xFF);
		os.write((ip >> 16) & 0xFF);
		os.write((ip >> 8) & 0xFF);
		os.write(ip & 0xFF);

		// Only the low 16 bits of each coordinate are written; 70000 (0x11170) goes out as 0x11,
		// 0x70 and its top bit is dropped.
		os.write((latitude >> 8) & 0xFF);
		os.write(latitude & 0xFF);
		os.write((longitude >> 8) & 0xFF);
		os.write(longitude & 0xFF);
		os.write(network);
		// flip() readies the stream for reading by the sender.
		os.flip();

	}

	/**
	 * ConnectMessage builder used to construct Connect message.
	 */
	public static class Builder {
		private int Flag;
		private int ProtocolVersion;
		private String PackageName;
		private String Ticket;
		private int Ip;
		private String DeviceId;
		private int Latitude;
		private int Longitude;
		private int Network;

		/**
		 * 构建 {@code Connect} 对象.
		 *
		 * @return 一个connect对象
		 */
		public Connect builder() {
			return new Connect(this);
		}

		/**
		 * 设置设备唯一id
		 *
		 * @param deviceId ：手机设备Id
		 */
		public Builder setDeviceId(String deviceId) {
			this.DeviceId = deviceId;
			return this;
		}

		/**
		 * 设置flag
		 *
		 * @param flag ：标志位
		 */
		public void setFlag(int flag) {
			// Returns void, unlike the other setters, so it has to be called as its own statement
			// outside a setter chain.
			this.Flag = flag;
		}

		/**
		 * 设置ip地址
		 *
		 * @param ip ip
		 */
		public Builder setIp(int ip) {
			Ip = ip;
			return this;
		}

		/**
		 * 设置纬度信息
		 *
		 * @param latitude ：纬度信息
		 */
		public Builder setLatitude(int latitude) {
			Latitude = latitude;
			return this;
		}

		/**
		 * 设置经度信息
		 *
		 * @param longitude ：经度信息
		 */
		public Builder setLongitude(int longitude) {
			Longitude = longitude;
			return this;
		}

		/**
		 * 设置设备联网类型
		 *
		 * @param network ：联网类型。2：2G，3：3G 4：4G
		 */
		public Builder setNetwork(int network) {
			Network = network;
			return this;
		}

		/**
		 * 设置应用包名
		 *
		 * @param packageName :应用包名
		 */
		public Builder setPackageName(String packageName) {
			PackageName = packageName;
			return this;
		}

		/**
		 * 设置SDK协议版本号
		 *
		 * @param protocolVersion ： SDK协议版本号
		 */
		public Builder setProtocolVersion(int protocolVersion) {
			ProtocolVersion = protocolVersion;
			return this;
		}

		/**
		 * 设置ticket信息
		 *
		 * @param ticket ： ticket信息
		 */
		public Builder setTicket(String ticket) {
			Ticket = ticket;
			return this;
		}


		@Override
		public String toString() {
			return "Builder{" + "Flag=" + Flag + ", ProtocolVersion="
					+ ProtocolVersion + ", PackageName='" + PackageName + '\''
					+ ", Ticket='" + Ticket + '\'' + ", Ip=" + Ip
					+ ", DeviceId='" + DeviceId + '\'' + ", Latitude="
					+ Latitude + ", Longitude=" + Longitude + ", Network="
					+ Network + '}';
		}
	}

}
