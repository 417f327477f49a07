package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;
import java.util.List;

/**
 * Groups HealthDataItem entries under one numeric data type.
 */
public class DataTypeList implements Serializable {
    private static final long serialVersionUID = -8461624133675432703L;
    private int data_type;
    private List<HealthDataItem> value;
    /**
     * The accessor is called getType but reads data_type, and a field-name mapper uses data_type
     * as the key.
     */
    public int getType() {
        return data_type;
    }
    public List<HealthDataItem> getValue() {
        return value;
    }
    public void setType(int type) {
        this.data_type = type;
    }
    public void setValue(List<HealthDataItem> value) {
        this.value = value;
    }
}
