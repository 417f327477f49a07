/*
 * Holds trial-related status for a theme detail screen, on top of the inherited resource filter
 * fields. Trial is allowed and the trial time is 300 until the setters change them.
 */
package cn.dradaria.thememanager.model.data;

public class ThemeDetailStatusBean extends ResFilterBean {

    private boolean trialApply;
    private boolean couldTrial = true;
    private int trialTime = 300;
    /**
     * Set only through setDoTrialAction and false by default.
     */
    private boolean doTrialAction;   // 主题结束试用标记

    public void setTrialTime(int mTrialTime) {
        this.trialTime = mTrialTime;
    }

    public void setCouldTrial(boolean mCouldTrial) {
        this.couldTrial = mCouldTrial;
    }

    public void setTrialApply(boolean mTrialApply) {
        this.trialApply = mTrialApply;
    }

    public void setDoTrialAction(boolean doTrialAction) {
        this.doTrialAction = doTrialAction;
    }

    public boolean isCouldTrial() {
        return couldTrial;
    }

    public int getTrialTime() {
        return trialTime;
    }

    public boolean isTrialApply() {
        return trialApply;
    }

    public boolean isDoTrialAction() {
        return doTrialAction;
    }

    @Override
    public String toString() {
        // The labels here do not match the inherited getters they print: mAuthStatus shows
        // getResSource(), mIsAlreadyPay shows isCached() and mDownloadUrl shows getResTitle().
        // When debugging, read the getter beside each label.
        return "ThemeDetailStatusBean{" +
                "mAuthStatus=" + getResSource() +
                ", mIsAlreadyPay=" + isCached() +
                ", mThemeStatus=" + getResWhereBean() +
                ", mDownloadUrl='" + getResTitle() + '\'' +
                ", mHasUpdate=" + isVisible() +
                ", mIsCouldTrial=" + couldTrial +
                ", mTrialTime=" + trialTime +
                ", mIsLocal=" + isEnabled() +
                ", mSalePrice='" + getThumbUrl() + '\'' +
                ", mIsOnAuth=" + isLocked() +
                ", mIsTrialApply=" + trialApply +
                ", mIsDoTrialAction=" + doTrialAction +
                '}';
    }
}
