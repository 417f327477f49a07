package com.alibaba.wlc.zeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.alibaba.wlc.scan.model.ScanConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a scan's findings are recorded in a ScanResult. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    /** A risk keeps its target and family; level and type codes map to their names, unknown ones to null. */
    @Test
    public void risksMapTheirCodes() {
        ScanResult result = new ScanResult();
        result.addRisk("/data/app/a.apk", 7, "Trojan.Sms", 1, 2);
        result.addRisk("/data/app/b.apk", 8, "Odd", 9, 42);
        ScanResult.RiskEntry first = result.getRisks().get(0);
        assertEquals("/data/app/a.apk", first.getmTarget());
        assertEquals(7, first.getmFamilyId());
        assertEquals("Trojan.Sms", first.getVirusInfo().getName());
        assertEquals(ScanConstants.RiskLevel.High, first.getVirusInfo().getLevel());
        assertEquals(ScanConstants.RiskType.SMS_Intercept, first.getVirusInfo().getType());
        assertNull(result.getRisks().get(1).getVirusInfo().getLevel());
        assertNull(result.getRisks().get(1).getVirusInfo().getType());
        assertEquals(ScanResult.ScanVerdict.UNKNOWN, result.getResultCode());
    }

    /** Unknown or non-numeric plugin types and actions are skipped; the plugin is still recorded. */
    @Test
    public void pluginsSkipUnknownTypesAndActions() {
        ScanResult result = new ScanResult();
        result.addPlugin("/data/app/a.apk", 3, "AdLib", "Maker", "1,101,x,999", "2,3");
        result.addPlugin("/data/app/a.apk", 4, "PayLib", "Maker", "101", "");
        result.addPlugin("/data/app/b.apk", 5, "PushLib", "Maker", "1", "7,x");
        assertEquals(3, result.getPlugins().size());
        assertEquals("/data/app/b.apk", result.getPlugins().get(2).getmTarget());
    }

    /** Engine error codes map to their names; an unlisted code gives null. */
    @Test
    public void errorCodes() {
        ScanResult result = new ScanResult();
        assertEquals(ScanResult.ErrorCode.ZErrNone, result.getErrCode());
        result.setErrCode(-12);
        assertEquals(ScanResult.ErrorCode.ZErrFileNotFound, result.getErrCode());
        result.setErrCode(-13);
        assertNull(result.getErrCode());
    }
}
