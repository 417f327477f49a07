/*
 * Holds a URL, its host, a position index and a list of IPs.
 */
package com.zendalia.ssp.base.core.request.host.bean;

import java.util.ArrayList;

public class DnsBean {
    public String url = "";
    public String host = "";
    public int position = 0;
    public ArrayList<String> ipList;
}
