/*
 * Turns the rows of a database cursor into CampaignTask objects, reading the res_id, res_type,
 * task_type and campaign_id columns by name on every row. loadFromCursor stores the resulting list
 * as this collection's items.
 */
package cn.dradaria.thememanager.model.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.thememanager.util.ThemeLog;

public class CampaignTaskCollection implements CursorLoadable {

    private List<CampaignTask> items;

    /**
     * Returns null rather than an empty list for a null or empty cursor, so callers of getItems
     * must handle null. The cursor is neither closed nor repositioned afterwards.
     */
    public static List<CampaignTask> parseCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            ThemeLog.infoAlways("CampaignTaskCollection", "parseMixThemeCursor cursor is null");
            return null;
        }
        List<CampaignTask> campaignTaskList = new ArrayList<>();
        // The count check above guarantees at least one row, so the do-while reads the first row
        // before moveToNext ends the loop.
        cursor.moveToFirst();
        do {
            CampaignTask campaignTask = new CampaignTask();
            long resId = cursor.getLong(cursor.getColumnIndex("res_id"));
            int resType = cursor.getInt(cursor.getColumnIndex("res_type"));
            int taskType = cursor.getInt(cursor.getColumnIndex("task_type"));
            int campaignId = cursor.getInt(cursor.getColumnIndex("campaign_id"));
            campaignTask.setResId(resId);
            campaignTask.setResType(resType);
            campaignTask.setTaskType(taskType);
            campaignTask.setCampaignId(campaignId);
            campaignTaskList.add(campaignTask);
        } while (cursor.moveToNext());
        return campaignTaskList;
    }

    public List<CampaignTask> getItems() {
        return items;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        items = parseCursor(cursor);
    }
}
