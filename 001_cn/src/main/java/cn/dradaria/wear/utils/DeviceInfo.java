/*
 * Reports device and build facts: Build fields, the line-1 phone number, two ROM properties read
 * through reflection, and values parsed from /proc/cpuinfo. The lookups that read the phone
 * service, system properties or /proc/cpuinfo catch failures, print the stack trace and return a
 * fallback, which is either an empty string or the shared defaultValue.
 */
package cn.dradaria.wear.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.dradaria.wear.AppContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class DeviceInfo {
    /**
     * The fallback returned by the ROM and CPU lookups. It is a mutable public static, so changing
     * it changes what all of them return afterwards.
     */
    public static String defaultValue = "unKnow";
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static long getBuildTime() {
        return android.os.Build.TIME;
    }

    public static String getPlatformName() {
        return "Android";
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取电话号码
     */
    public static String getPhoneNumber() {
        String telNo = "";
        try {
            TelephonyManager phone = (TelephonyManager)AppContext.getApplication().getSystemService(
                    Context.TELEPHONY_SERVICE);

            // getLine1Number can return null or an empty string, and it throws without phone-state
            // permission. That exception is caught here, so the method then returns the initial
            // empty string.
            telNo = phone.getLine1Number();
            NeoStoreLog.infoWithTag("AppUtil", "telNo:" + telNo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return telNo;
    }

    /**
     * 通过反射读取系统属性 ro.build.rom.id
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getRomId(){
        String romId = defaultValue;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            //get()方法的反射
            Method getMethod = systemProperties.getDeclaredMethod("get",new Class[]{String.class,String.class});
            // SystemProperties.get is static, so the receiver passed to invoke is ignored. The
            // second argument is returned when the property is unset, so a missing property also
            // yields defaultValue.
            romId = (String)getMethod.invoke(systemProperties, new Object[]{"ro.build.rom.id",defaultValue});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return romId;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getInternalRomId() {
        String inRomId = defaultValue;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            //get()方法的反射
            Method getMethod = systemProperties.getDeclaredMethod("get",new Class[]{String.class,String.class});
            inRomId = (String)getMethod.invoke(systemProperties, new Object[]{"ro.build.internal.id",defaultValue});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inRomId;
    }

    /**
     * 获取Cpu信息
     */
    public static String getCpuInfo(){
        String cpuInfo = defaultValue;
        String line;
        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(
                    new FileReader("/proc/cpuinfo"));
            line = localBufferedReader.readLine();
            // Only the first line is used. A line such as "key : value" splits on the first colon
            // and the whitespace after it into at most two parts, giving "value". A first line
            // without that separator throws on index 1, which is caught and leaves defaultValue.
            cpuInfo = line.split(":\\s+", 2)[1];
        } catch (Exception ir) {
            ir.printStackTrace();
        }
        try {
            if(localBufferedReader != null) {
                localBufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpuInfo;
    }

    /**
     * 获取Hardware信息
     */
    public static String getHardwareName() {
        String hwName = defaultValue;
        String line;
        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(
                    new FileReader("/proc/cpuinfo"));
            // Reads line by line until a line starts with "Hardware" and takes its value the same
            // way. If no such line exists, defaultValue is returned.
            while ((line = localBufferedReader.readLine()) != null) {
                String tag = "Hardware";
                if(line.startsWith(tag)) {
                    hwName = line.split(":\\s+", 2)[1];
                    break;
                }
            }
        } catch (IOException ir) {
            ir.printStackTrace();
        }
        try {
            if(localBufferedReader != null) {
                localBufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hwName;
    }
}
