/*
 * Copies the app's data directory to a FitAppData folder at the root of external storage when the
 * cn.dradaria.fitapp.COPY_DATA action arrives; any other action is only logged.
 */
package cn.dradaria.fitapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.connection.FileUtils;

import java.io.File;

public class CopyDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info("CopyDataReceiver","onReceiver : "+intent.getAction());
        if("cn.dradaria.fitapp.COPY_DATA".equals(intent.getAction())){
            String destFilePath = Environment.getExternalStorageDirectory().getPath()+ File.separator +"FitAppData";
            // The parent of getFilesDir is the app's data root, so everything under it, such as
            // databases and shared preferences, is copied and not just files/. Success is logged;
            // a false result from copyDirectoryByPath produces no log here.
            String sourceFilePath = context.getFilesDir().getAbsoluteFile().getParent();
            if(FileUtils.copyDirectoryByPath(sourceFilePath,destFilePath)){
                LogUtils.info("CopyDataReceiver","copy data suc.");
            }
        }
    }
}
