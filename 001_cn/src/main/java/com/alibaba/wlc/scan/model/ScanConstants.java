/*
 * Groups the integer-coded enums the scan model shares: scan modes, evidence types, scan statuses,
 * risk types and levels, and plugin types and actions. Each constant stores a fixed code that
 * getCode returns. RiskType, RiskLevel, PluginType and PluginAction can also turn a code back into
 * its constant through fromInt, using a HashMap filled once when the enum class initializes.
 * ScanMode, EvidenceType and ScanStatus have no reverse lookup.
 */
package com.alibaba.wlc.scan.model;

import java.util.HashMap;
import java.util.Map;

public interface ScanConstants {

    enum ScanMode {
        NORMAL_SCAN(0),
        DEEP_SCAN(1); //深度扫描
        private int code;

        ScanMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    enum EvidenceType {
        APK_HASH_SHA1(1),
        APK_HASH_MD5(2),
        APK_URL(4),
        MF_SHA1(6);

        private int code;

        EvidenceType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Codes 0 to 2 are scan outcomes and codes from 10001 upward are engine errors, with ErrOther
     * at 10010 so that 10009 has no constant.
     */
    enum ScanStatus {
        SAFE(0),//安全
        UNSAFE(1),//不安全
        UNKNOWN(2), //未知
        ErrFileNotFound(10001),
        ErrFileOpen(10002),
        ErrType(10003),
        ErrVersion(10004),
        ErrLength(10005),
        ErrPassword(10006),
        ErrNullPointer(10007),
        ErrNotInitialized(10008),
        ErrOther(10010);   //除了上面错误码以外的引擎其他错误码

        private int code;

        ScanStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    enum RiskType{
        Invalid(0),
        Steal_Account(1), //盗号木马
        SMS_Intercept(2), //拦截短信
        Fake_App(3),  //仿冒应用
        Deduct_Money(4), //恶意扣费
        Privacy_Spy(5),  //隐私窃取
        Remote_Ctrl(6), //远程控制
        System_Destroy(7), //系统破坏
        Fraud_Trick(8), //欺诈行为
        Rogue_Action(9), //流氓行为
        Others(10); //其他风险
        /**
         * The map must be declared above the static block. Static initializers run in text order
         * after the constants are built, so a map declared later would still be null when the
         * block fills it. Enum constructors cannot touch this non-constant static field, so the
         * filling happens here and not in RiskType(int).
         */
        private static Map<Integer, RiskType> typeMap = new HashMap<Integer, RiskType>();

        static {
            RiskType[] values = values();
            for (RiskType value : values) {
                typeMap.put(value.code, value);
            }
        }

        /**
         * Returns null for a code that no constant carries: fromInt(0) gives Invalid, but
         * fromInt(11) or fromInt(-1) gives null.
         */
        public static RiskType fromInt(int code) {
            return typeMap.get(code);
        }

        private int code;

        RiskType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    enum RiskLevel {
        High(1),
        Low(2),
        Weak(3);

        private int code;

        RiskLevel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private static Map<Integer, RiskLevel> levelMap = new HashMap<Integer, RiskLevel>();

        static {
            RiskLevel[] values = values();
            for (RiskLevel value : values) {
                levelMap.put(value.getCode(), value);
            }
        }

        /**
         * Only 1, 2 and 3 resolve; any other code, 0 included, returns null.
         */
        public static RiskLevel fromInt(int code) {
            return levelMap.get(code);
        }
    }

    /**
     * Advertising forms use codes 1 to 6 and payment channels use 101 to 104, so the two groups
     * can be told apart by range.
     */
    enum PluginType {
        AD_BANNER(1),
        AD_SPOT(2),
        AD_NOTIFY(3),
        AD_OFFER(4),
        AD_POPUP(5),
        AD_SPLASH(6),
        PAY_SMS(101),
        PAY_ALIPAY(102),
        PAY_WEIXIN(103),
        PAY_UNIONPAY(104);

        private static Map<Integer, PluginType> typeMap = new HashMap<Integer, PluginType>();

        static {
            PluginType[] values = values();
            for (PluginType value : values) {
                typeMap.put(value.code, value);
            }
        }

        public static PluginType fromInt(int code) {
            return typeMap.get(code);
        }

        private int code;

        private PluginType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    enum PluginAction{
        READ_PHONE_NUMBER(1), //读取手机号码
        READ_APP_LIST(2), // 读取应用列表
        READ_DEVICE_INFO(3), // 读取设备信息
        READ_EMAIL_ADDRESS(4),// 读取邮件地址
        READ_LOCATION(5), // 获取位置
        CREATE_PUSH_SHORTCUT(6),//创建推广快捷方式
        PUSH_APPS(7),// 推送应用
        SILENT_INSTALL(8),//后台安装
        AFFECT_USAGE(9);

        private static Map<Integer, PluginAction> actionMap = new HashMap<Integer, PluginAction>();

        static {
            PluginAction[] values = values();
            for (PluginAction value : values) {
                actionMap.put(value.code, value);
            }
        }

        /**
         * Unknown codes such as 0 or 10 return null, so callers must check the result before using
         * it.
         */
        public static PluginAction fromInt(int code){
            return actionMap.get(code);
        }
        private int code;
        PluginAction(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
