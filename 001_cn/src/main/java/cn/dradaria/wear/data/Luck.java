package cn.dradaria.wear.data;

import java.io.Serializable;

public class Luck implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int luckId;

    public void setId(int id) {
        this.id = id;
    }

    public void setLuckId(int luckId) {
        this.luckId = luckId;
    }

    public int getId() {
        return id;
    }

}
