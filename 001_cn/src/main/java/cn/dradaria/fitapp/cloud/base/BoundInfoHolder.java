package cn.dradaria.fitapp.cloud.base;

import cn.dradaria.fitapp.cloud.model.UserProfile;

/**
 * Holds one UserProfile as the bound info; getBoundInfo returns null until setBoundInfo has been
 * called.
 */
public class BoundInfoHolder {

    private UserProfile boundInfo;

    /**
     * get user profile
     * 
     * @return boundInfo
     */
    public UserProfile getBoundInfo() {
        return boundInfo;
    }

    /**
     * set user profile
     * 
     * @param userProfile UserProfile
     */
    public void setBoundInfo(UserProfile userProfile) {
        this.boundInfo = userProfile;
    }
}
