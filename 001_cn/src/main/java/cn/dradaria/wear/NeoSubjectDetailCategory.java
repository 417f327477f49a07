/*
 * Topic detail screen that, after the parent's setup, reports a position exposure with the topic
 * id, when there is one, and a fixed location label.
 */
package cn.dradaria.wear;

import android.os.Bundle;

import java.util.HashMap;

public class NeoSubjectDetailCategory extends ActivitySubjectDetailCategory {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, Object> location = new HashMap<>();
        if (topicBean != null) {
            location.put("topicId",topicBean.getId());
        }
        location.put("where","专题详情");
        BigDataReporter.reportPositionExposure(location);
    }
}
