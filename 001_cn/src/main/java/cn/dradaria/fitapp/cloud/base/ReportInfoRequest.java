package cn.dradaria.fitapp.cloud.base;

import cn.dradaria.fitapp.cloud.model.AppWatchData;

/**
 * Pairs an app name with its AppWatchData. Both are stored as given and stay null until set.
 */
public class ReportInfoRequest {

    /**
     * the app name
     */
    private String name;

    /**
     * the app info
     */
    private AppWatchData info;

    /**
     * get the app name
     *
     * @return app name
     */
    public String getName() {
        return name;
    }

    /**
     * set the app name
     *
     * @param name app name
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * set the app info
     *
     * @param info the info
     */
    public void setInfo(AppWatchData info) {
        this.info = info;
    }

    /**
     * get the app info
     *
     * @return the app info
     */
    public AppWatchData getInfo() {
        return info;
    }
}
