/*
 * Holds a value that identifies a campaign task by resource id, resource type, campaign id and
 * task type. equals and hashCode both use all four fields, so tasks with equal values match as set
 * elements or map keys.
 */
package cn.dradaria.thememanager.model.data;

public class CampaignTask {

    private long resId;
    private int resType;
    private int campaignId;
    private int taskType;

    public long getResId() {
        return resId;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public void setResId(long resId) {
        this.resId = resId;
    }

    public int getResType() {
        return resType;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskType() {
        return taskType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing getClass means an instance of a subclass never equals a plain CampaignTask.
        if (obj == null || getClass() != obj.getClass()) return false;

        CampaignTask task = (CampaignTask) obj;
        if (resId != task.resId) return false;
        if (resType != task.resType) return false;
        if (campaignId != task.campaignId) return false;
        if (taskType != task.taskType) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The 64-bit resId is folded into an int by XORing its high and low halves, and each field
        // is then mixed in with a multiplier of 31. For example, resId 1 with the other fields 0
        // gives 1, then 31, then 961, then 29791.
        int hash = (int) (resId ^ (resId >>> 32));
        hash = 31 * hash + resType;
        hash = 31 * hash + campaignId;
        hash = 31 * hash + taskType;
        return hash;
    }
}
