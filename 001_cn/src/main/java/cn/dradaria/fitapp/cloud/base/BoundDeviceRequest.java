package cn.dradaria.fitapp.cloud.base;

import cn.dradaria.fitapp.cloud.model.BoundTypeData;

/**
 * Wraps the bound type and watch info built by DeviceManager.bindDevice. data stays null until
 * setData is called.
 */
public class BoundDeviceRequest {

    private BoundTypeData data;

    /**
     * get data
     * 
     * @return BoundTypeData
     */
    public BoundTypeData getData() {
        return data;
    }

    /**
     * set data
     * 
     * @param boundTypeData BoundTypeData
     */
    public void setData(BoundTypeData boundTypeData) {
        this.data = boundTypeData;
    }

}
