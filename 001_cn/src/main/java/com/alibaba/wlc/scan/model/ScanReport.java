/*
 * Holds the outcome of scanning one item: an id, a ScanStatus result, virus and plugin details,
 * and string extras keyed by the EXTRA_ constants or any other key. The plugin list and the extras
 * map start as null and are created on the first add. Until then the size helpers report 0 and the
 * lookups return null.
 */
package com.alibaba.wlc.scan.model;

import com.alibaba.wlc.common.scan.model.PluginInfo;
import com.alibaba.wlc.common.scan.model.VirusInfo;
import com.alibaba.wlc.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanReport implements Serializable {

    public static final String EXTRA_WHITELIST = "whitelist";
    public static final String EXTRA_THREAT = "threat";
    public static final String EXTRA_OFFICIAL = "official";
    public static final String EXTRA_CTU = "ctu";

    private String id;

    private ScanConstants.ScanStatus resultCode;

    private VirusInfo virusInfo;

    private List<PluginInfo> pluginInfos;

    private Map<String, String> extraInfos;

    /**
     * Drops a null key or a null or empty value, so this method never stores an empty string. A
     * repeated key overwrites the earlier value.
     */
    public void addExtraInfo(String key, String value) {
        if (key != null && StringUtils.isNotEmpty(value)) {
            if (extraInfos == null) {
                extraInfos = new HashMap<String, String>();
            }
            this.extraInfos.put(key, value);
        }
    }

    /**
     * There is no null check on pluginInfo, so a null entry is added and counted by
     * getPluginInfosSize.
     */
    public void addToPluginInfos(PluginInfo pluginInfo){
        if(pluginInfos == null){
            pluginInfos = new ArrayList<PluginInfo>();
        }
        pluginInfos.add(pluginInfo);
    }

    public void delExtraInfo(String key) {
        if (key != null && extraInfos != null) {
            extraInfos.remove(key);
        }
    }

    public int getExtraInfoSize() {
        if (extraInfos == null) {
            return 0;
        }
        return extraInfos.size();
    }

    public String getExtraInfoValue(String key) {
        if (extraInfos == null || key == null) {
            return null;
        }
        return extraInfos.get(key);
    }


    /**
     * May return null if nothing was ever added; getExtraInfoValue and getExtraInfoSize handle
     * that case.
     */
    public Map<String, String> getExtraInfos() {
        return extraInfos;
    }

    public String getId() {
        return id;
    }

    public List<PluginInfo> getPluginInfos() {
        return pluginInfos;
    }

    public int getPluginInfosSize() {
        if (pluginInfos == null)
            return 0;
        return pluginInfos.size();
    }

    public ScanConstants.ScanStatus getResultCode() {
        return resultCode;
    }

    public VirusInfo getVirusInfo() {
        return virusInfo;
    }

    /**
     * Replaces the map itself, so later addExtraInfo calls write into the map passed here.
     */
    public void setExtraInfos(Map<String, String> extraInfos) {
        this.extraInfos = extraInfos;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPluginInfos(List<PluginInfo> pluginInfos) {
        this.pluginInfos = pluginInfos;
    }

    public void setResultCode(ScanConstants.ScanStatus resultCode) {
        this.resultCode = resultCode;
    }

    public void setVirusInfo(VirusInfo virusInfo) {
        this.virusInfo = virusInfo;
    }
}
