/*
 * Collects what scanning one path produced: a verdict, an engine error code, risk and plugin
 * entries, string extras, and flag bits for deep and plugin scans. The constructor creates the
 * lists and the map, so the collection getters start with empty containers rather than null. The
 * string-based addRisk and addPlugin turn raw integer codes into ScanConstants enums wrapped in
 * VirusInfo or PluginInfo objects. Zeus.scanFile reads the error code and the risk count to set
 * the verdict.
 */
package com.alibaba.wlc.zeus;

import android.util.SparseArray;

import com.alibaba.wlc.common.scan.model.PluginInfo;
import com.alibaba.wlc.scan.model.ScanConstants;
import com.alibaba.wlc.common.scan.model.VirusInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanResult implements Serializable {
    /**
     * These are keys for setExtra and getExtra; other keys are accepted too.
     */
    public static final String EXTRA_PKGNAME = "PKGNAME";
    public static final String EXTRA_CERTMD5 = "CERTMD5";
    public static final String EXTRA_MFSHA1 = "MFSHA1";
    private String path;
    /**
     * Starts as UNKNOWN with ZErrNone, so a result that nothing has filled in reads as unknown
     * rather than as an error.
     */
    private ScanVerdict resultCode = ScanVerdict.UNKNOWN;
    private ErrorCode errCode = ErrorCode.ZErrNone;
    private List<RiskEntry> risks = null;
    private List<PluginEntry> plugins = null;
    private Map<String, String> extras = null;
    private boolean valid = true;
    /**
     * Bit 1 marks a deep scan and bit 2 a plugin scan, so both together give 3. The bits are only
     * ever set, never cleared.
     */
    private int scanFlags = 0;


    public enum ErrorCode {
        ZErrNone(0),
        ZErrOpenFile(-1),
        ZErrMemory(-2),
        ZErrUnpackAegis(-3),
        ZErrNotFound(-4),
        ZErrCompress(-5),
        ZErrVerify(-6),
        ZErrRemove(-7),
        ZErrRename(-8),
        ZErrAegisMerge(-9),
        ZErrLoadPatch(-10),
        ZErrEmptyFile(-11),
        ZErrFileNotFound(-12),
        ZErrOther(-100);

        private int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * An Android SparseArray keyed by the negative codes. append falls back to put when keys
         * arrive in descending order, as they do here, going from 0 down to -100.
         */
        private static SparseArray<ErrorCode> codeMap = new SparseArray<ErrorCode>();

        static {
            ErrorCode[] values = values();
            for (ErrorCode value : values) {
                codeMap.append(value.code, value);
            }
        }

        /**
         * Returns null for an unlisted code: -11 gives ZErrEmptyFile, but -50 gives null.
         */
        public static ErrorCode fromInt(int code) {
            return codeMap.get(code);
        }
    }

    /**
     * One detected threat: a family id, the target string it was found in, and its VirusInfo.
     */
    public static class RiskEntry implements Serializable {
        private int familyId;
        private String target;
        private VirusInfo virusInfo;

        public VirusInfo getVirusInfo() {
            return virusInfo;
        }

        public int getmFamilyId() {
            return familyId;
        }

        public String getmTarget() {
            return target;
        }

        public void setVirusInfo(VirusInfo virusInfo) {
            this.virusInfo = virusInfo;
        }

        public void setmFamilyId(int familyId) {
            this.familyId = familyId;
        }

        public void setmTarget(String mTarget) {
            this.target = mTarget;
        }
    }

    /**
     * One detected plugin and the target it was found in; the target stays null when the entry
     * comes from addPlugin(PluginInfo).
     */
    public static class PluginEntry implements Serializable {
        private String target = null;
        private PluginInfo pluginInfo = null;

        public PluginInfo getPluginInfo() {
            return pluginInfo;
        }

        public String getmTarget() {
            return target;
        }

        public void setPluginInfo(PluginInfo pluginInfo) {
            this.pluginInfo = pluginInfo;
        }

        public void setmTarget(String target) {
            this.target = target;
        }
    }

    /**
     * Codes run from 1 to 4, unlike ScanConstants.ScanStatus where SAFE is 0, so the two code sets
     * cannot be swapped directly.
     */
    public enum ScanVerdict {
        SAFE(1),
        UNSAFE(2),
        UNKNOWN(3),
        ERROR(4);

        private int code;

        ScanVerdict(int code) {
            this.code = code;
        }

        private static SparseArray<ScanVerdict> codeMap = new SparseArray<ScanVerdict>();

        static {
            ScanVerdict[] values = values();
            for (ScanVerdict value : values) {
                codeMap.append(value.code, value);
            }
        }

        public static ScanVerdict fromInt(int code) {
            return codeMap.get(code);
        }

        /**
         * This is package-private, so code outside com.alibaba.wlc.zeus cannot read the numeric
         * code.
         */
        int getCode() {
            return code;
        }
    }

    public ScanResult() {
        risks = new ArrayList<RiskEntry>();
        plugins = new ArrayList<PluginEntry>();
        extras = new HashMap<String, String>();
    }

    /**
     * Copies every pair into the existing map and overwrites equal keys; a null map makes putAll
     * throw NullPointerException.
     */
    public void addAllExtra(Map<String, String> extraMap){
        this.extras.putAll(extraMap);
    }

    public void addPlugin(PluginInfo pluginInfo) {
        PluginEntry entry = new PluginEntry();
        entry.setPluginInfo(pluginInfo);
        plugins.add(entry);
    }

    /**
     * types and actions are comma-separated integer codes. For example, "1,101" gives AD_BANNER
     * and PAY_SMS. A non-numeric or unknown type or action, an empty string included, is skipped.
     * A null types or actions throws NullPointerException.
     */
    public void addPlugin(String target, int id, String name, String company, String types, String actions) {
        PluginEntry plugin = new PluginEntry();
        plugin.setmTarget(target);
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.setId(id);
        pluginInfo.setName(name);
        pluginInfo.setCompany(company);
        // split drops trailing empty pieces but keeps a leading one, so ",101" yields "" and then
        // "101"; the empty piece fails parseInt and is skipped.
        String[] typeArr = types.split(",");
        for (String s : typeArr) {
            try {
                ScanConstants.PluginType pluginType = ScanConstants.PluginType.fromInt(Integer.parseInt(s));
                if (pluginType != null) {
                    pluginInfo.addToTypes(pluginType);
                }
            }catch (Exception e){
            }
        }
        String[] actionArr = actions.split(",");
        for (String action : actionArr) {
            try {
                ScanConstants.PluginAction pluginAction=ScanConstants.PluginAction.fromInt(Integer.parseInt(action));
                if(pluginAction!=null){
                    pluginInfo.addToActions(pluginAction);
                }
            }catch (Exception e){
            }
        }
        plugin.setPluginInfo(pluginInfo);
        this.plugins.add(plugin);
    }

    /**
     * The family id is taken from virus.getId(), so virus must not be null; no target is recorded.
     */
    public void addRisk(VirusInfo virus) {
        RiskEntry risk = new RiskEntry();
        risk.setVirusInfo(virus);
        risk.setmFamilyId(virus.getId());
        risks.add(risk);
    }

    /**
     * Builds a new VirusInfo from raw codes. A riskType or riskLevel with no matching constant
     * becomes a null type or level; for example, riskLevel 1 with riskType 11 gives level High and
     * type null.
     */
    public void addRisk(String target, int familyId, String malName, int riskLevel, int riskType) {
        RiskEntry risk = new RiskEntry();
        risk.setmFamilyId(familyId);
        risk.setmTarget(target);
        VirusInfo virusInfo = new VirusInfo();
        virusInfo.setName(malName);
        virusInfo.setType(ScanConstants.RiskType.fromInt(riskType));
        virusInfo.setLevel(ScanConstants.RiskLevel.fromInt(riskLevel));
        risk.setVirusInfo(virusInfo);
        risks.add(risk);
    }

    public boolean deepScanned() {
        return (scanFlags & 1) != 0;
    }

    public Map<String, String> getAllExtras() {
        return extras;
    }

    public ErrorCode getErrCode() {
        return errCode;
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    public String getPath() {
        return path;
    }

    public List<PluginEntry> getPlugins() {
        return plugins;
    }

    public ScanVerdict getResultCode() {
        return resultCode;
    }

    public List<RiskEntry> getRisks() {
        return risks;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean pluginScanned() {
        return (scanFlags & 2) != 0;
    }

    public void setDeepScan() {
        scanFlags |= 1;
    }

    /**
     * Goes through ErrorCode.fromInt, so an unlisted code stores null. Zeus.scanFile then finds it
     * unequal to ZErrNone and reports ERROR.
     */
    public void setErrCode(int errCode) {
        this.errCode = ErrorCode.fromInt(errCode);
    }

    public void setErrCode(ErrorCode errCode) {
        this.errCode = errCode;
    }

    public void setExtra(String key, String value) {
        extras.put(key, value);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPluginScan() {
        scanFlags |= 2;
    }

    public void setResultCode(ScanVerdict resultCode) {
        this.resultCode = resultCode;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
