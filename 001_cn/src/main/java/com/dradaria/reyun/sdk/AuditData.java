package com.dradaria.reyun.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * One day's count of an event for the audit report.
 */
public class AuditData {
    public String mAccountId;
    public Map<String, Object> map = new HashMap<String, Object>();
}
