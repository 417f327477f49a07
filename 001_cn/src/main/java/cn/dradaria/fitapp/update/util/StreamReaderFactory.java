/*
 * Maps a content-encoding name to a shared stream reader. Each reader is created on its first
 * request, kept in a static field and returned again on later calls.
 */
package cn.dradaria.fitapp.update.util;

public class StreamReaderFactory {
	
	private static SimpleStreamReader simpleStreamReader;
	private static GzipStreamReader gzipStreamReader;
	private StreamReaderFactory() {
	}
	
	public static StreamReader getStreamReader(String encoding){
		// A null encoding means plain data. Other names match regardless of case, and any name
		// other than gzip returns null.
		if(encoding == null){
			if(simpleStreamReader == null){
				simpleStreamReader = new SimpleStreamReader();
			}
			return simpleStreamReader;
		}else if(StringUtil.equalsIgnoreCase(encoding, "gzip")){
			if(gzipStreamReader == null){
				gzipStreamReader = new GzipStreamReader();
			}
			return gzipStreamReader;
		}else if(StringUtil.equalsIgnoreCase(encoding, "deflate")){
		}
		return null;
	}
}
