/*
 * Bundles a picture listing: the file suffixes to match, a maximum pixel count and the resulting
 * PictureInfo list, all given in the constructor.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;
import java.util.ArrayList;

public class MultiplePictureInfo extends Pack implements Serializable {
	private static final long serialVersionUID = -1520890213450159141L;
	private String[] fileSuffix;
	private int maxNumOfPixels;
	/**
	 * Read through getPictureInfoList but written through setFileInfoList; both methods work on
	 * this one field.
	 */
	private ArrayList<PictureInfo> fileInfoList;
	
	/**
	 * The array and the list are stored by reference. fileSuffix has no setter, so it changes only
	 * through the array itself.
	 */
	public MultiplePictureInfo(long sessionId, Action action, String[] fileSuffix, int maxNumOfPixels, ArrayList<PictureInfo> fileInfoList) {
		super(sessionId, action);
		this.fileSuffix = fileSuffix;
		this.maxNumOfPixels = maxNumOfPixels;
		this.fileInfoList = fileInfoList;
	}
	
	public String[] getFileSuffix() {
		return fileSuffix;
	}

	public int getMaxNumOfPixels() {
		return maxNumOfPixels;
	}

	public ArrayList<PictureInfo> getPictureInfoList() {
		return fileInfoList;
	}

	public void setFileInfoList(ArrayList<PictureInfo> fileInfoList) {
		this.fileInfoList = fileInfoList;
	}

	public void setMaxNumOfPixels(int maxNumOfPixels) {
		this.maxNumOfPixels = maxNumOfPixels;
	}

}
