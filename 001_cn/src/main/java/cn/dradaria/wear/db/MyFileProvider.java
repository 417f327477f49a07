/*
 * Reuses the support FileProvider unchanged under an app-specific class name.
 */
package cn.dradaria.wear.db;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
