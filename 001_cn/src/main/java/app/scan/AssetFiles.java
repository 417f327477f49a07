/*
 * Copies the bundled pattern asset into app storage and builds the paths the scanner relies on:
 * the pattern file's location under filesDir and the cache directory.
 */
package app.scan;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 负责管理从asset到filesDir中的文件（资源文件）
 *
 */
public class AssetFiles {
    
	/**
	 * Used both as the asset to open and as the file name under filesDir, so the copied file keeps
	 * the asset's name.
	 */
	private static String assetName = "zf.ags";
	private Context context = null;
	
	public AssetFiles(Context context){
		this.context = context;
	}
	
	public static String getPatternFilePath(Context context){
		// 取到该apk的filesdir的绝对路径，接着拼上zf.ags文件名
		return context.getFilesDir().getAbsolutePath()+File.separator+assetName;
	}
	
	public static String getCacheDirPath(Context context){
		return context.getCacheDir().getAbsolutePath();
	}

	
	/**
	 * Streams the asset to path in 1 KB chunks and returns path, or null on any IOException; a
	 * copy that fails midway can leave a partial file at path. Errors while closing either stream
	 * are ignored.
	 */
	public String copyAssetTo( String path ) {
	    
		InputStream in = null;
		FileOutputStream out = null; 
		try {
		    in = context.getAssets().open( assetName );
		    out = new FileOutputStream(new File( path ));
		    
		    int bytesRead = -1;
		    byte[] buffer = new byte[1024];
		    while( ( bytesRead = in.read(buffer)) != -1 ){
		        out.write(buffer, 0, bytesRead);
		    }
		    
		    return path;
		} catch (IOException e) {
		    return null;
		}finally { 
		    if (in != null) {
		        try {
		            in.close();
		        } catch (IOException e) { }
		    }
		    if (out != null) {
		        try {
		            out.close();
		        } catch (IOException e) { }
		    }
		}
	}
	
}
