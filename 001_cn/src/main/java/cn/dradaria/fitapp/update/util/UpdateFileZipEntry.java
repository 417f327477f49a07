/*
 * Records where one zip entry lies in an update file: the offset and length of its header and of
 * its data, each of which can be set after construction.
 */
package cn.dradaria.fitapp.update.util;

public class UpdateFileZipEntry {
	/**
	 * An offset of -1 with a length of 0 marks a region not yet located, which is how the
	 * no-argument constructor leaves both.
	 */
	private long dataOffset = -1;
	/**
	 * Lengths are int while offsets are long, so one region must stay under 2^31 bytes.
	 */
	private int dataLength = 0;
	private long headerOffset = -1;
	private int headerLength = 0;

	public UpdateFileZipEntry() {
	}

	/**
	 * Arguments run header first, then data, each as an offset and then a length.
	 */
	public UpdateFileZipEntry(long headerOffset, int headerLength, long dataOffset, int dataLength) {
		this.headerOffset = headerOffset;
		this.headerLength = headerLength;
		this.dataOffset = dataOffset;
		this.dataLength = dataLength;
	}

	public int getDataLength() {
		return dataLength;
	}

	public long getDataOffset() {
		return dataOffset;
	}

	public int getHeaderLength() {
		return headerLength;
	}

	public long getHeaderOffset() {
		return headerOffset;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public void setDataOffset(long dataOffset) {
		this.dataOffset = dataOffset;
	}

	public void setHeaderLength(int headerLength) {
		this.headerLength = headerLength;
	}

	public void setHeaderOffset(long headerOffset) {
		this.headerOffset = headerOffset;
	}
}
