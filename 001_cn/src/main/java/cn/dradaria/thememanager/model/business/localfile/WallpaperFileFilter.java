/*
 * Accepts visible regular files whose extension is jpg, png or jpeg in any letter case, for use
 * with File.listFiles.
 */
package cn.dradaria.thememanager.model.business.localfile;

import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;

public class WallpaperFileFilter implements FileFilter{

    /**
     * Filled once in the static block from imageExtensions; it holds only lowercase entries, which
     * is why accept lowercases the name first.
     */
    private static HashSet<String> imageExtensionSet = new HashSet<String>();
    private static String[] imageExtensions = { "jpg", "png", "jpeg"};
    static {
        for (String extension : imageExtensions) {
            imageExtensionSet.add(extension);
        }
    }
    @Override
    public boolean accept(File pathname) {

        if(!pathname.isHidden()){
            if (pathname.isDirectory()) {
                ThemeLog.info("WallpaperFileFilter",  "accept  " + pathname.getAbsolutePath() + " is directory." );
                return false;
            }
            String fileName = pathname.getName();
            fileName = fileName.toLowerCase();
            boolean isAccept = false;
            // The extension is whatever follows the last dot: photo.JPG gives jpg and is accepted,
            // a.tar.png gives png, and a name ending in a dot or having no dot is rejected.
            int extensionIndex = fileName.lastIndexOf(".");
            if (extensionIndex >= 0) {
                String extension = fileName.substring(extensionIndex + 1);
                if (imageExtensionSet.contains(extension)) {
                    isAccept = true;
                }
            }
            return isAccept;
        }
        return false;
    }
}
