package cn.dradaria.thememanager.download;

import cn.dradaria.thememanager.download.model.DownloadBean;

/**
 * Pairs a DownloadBean with a position and an int state. Nothing here checks them; unset fields
 * stay 0 or null.
 */
public class DownloadItem {

    private int position;
    private DownloadBean bean;
    private int state;
    
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBean(DownloadBean bean) {
        this.bean = bean;
    }

    public DownloadBean getBean() {
        return bean;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    public int getState() {
        return state;
    }
    
}
