package com.dradaria.reyun.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored records read for one upload: their ids, the events as a JSON array text, and each
 * event's own text.
 */
public class QueryData {
    public List<String> idList = new ArrayList<String>();
    public StringBuilder jsonStr = new StringBuilder("[]");
    public List<String> dataList = new ArrayList<String>();
}
