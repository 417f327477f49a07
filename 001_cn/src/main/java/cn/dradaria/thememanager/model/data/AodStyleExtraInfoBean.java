package cn.dradaria.thememanager.model.data;

/**
 * Adds hue, AOD style and a source MD5 to the base resource fields. The style and MD5 setters
 * return this so they can chain, but setHue returns void.
 */
public class AodStyleExtraInfoBean extends ResBaseInfoBean {
	private float hue;
	private int aodStyle;
	private String sourceMD5;


	public float getHue() {
		return hue;
	}

	public AodStyleExtraInfoBean setAodStyle(int aodStyle) {
		this.aodStyle = aodStyle;
		return this;
	}

	public AodStyleExtraInfoBean setSourceMD5(String sourceMD5) {
		this.sourceMD5 = sourceMD5;
		return this;
	}

	public void setHue(float hue) {
		this.hue = hue;
	}

	public int getAodStyle() {
		return aodStyle;
	}

	public String getSourceMD5() {
		return sourceMD5;
	}

	@Override
	public String toString() {
		return "AodExtraInfoBean{" +
				"resId=" + getResId() +
				"resVersionId=" + getResVersionId() +
				"fileMD5=" + getFileMD5() +
				"fileSize=" + getFileSize() +
				"hue=" + hue +
				", aodStyle=" + aodStyle +
				", sourceMD5=" + sourceMD5 +
				'}';
	}
}
