/*
 * Holds one file's cached hashes in a string map, so the whole record serializes into the cache as
 * a single object that scanFiles reads and fills.
 */
package app.scan;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FileRecord implements Serializable {
	private Map<String, String> attributes = null;
	
	public FileRecord(){
		this.attributes = new HashMap<>();
	}
	
	public String getCertMd5() {
		return this.attributes.get("certmd5");
	}

	public void setCertMd5(String certMd5) {
		this.attributes.put("certmd5", certMd5);
	}

	public String getFileSha1() {
		return this.attributes.get("filesha1");
	}

	public void setFileSha1(String fileSha1) {
		this.attributes.put("filesha1", fileSha1);
	}

	public String getMfSha1() {
		return this.attributes.get("mfsha1");
	}

	public void setMfSha1(String mfSha1) {
		this.attributes.put("mfsha1", mfSha1);
	}

	public String getPkgName() {
		return this.attributes.get("pkgname");
	}

	public void setPkgName(String pkgName) {
		this.attributes.put("pkgname", pkgName);
	}
	
	/**
	 * True only while no key has ever been put; setting any field, even to null, adds a key and
	 * makes this false.
	 */
	public boolean isEmpty() {
		return this.attributes.size() == 0;
	}
}
