/*
 * Plain serializable holder for a generation number, an id and a summary text, read and written
 * only through getters and setters, with nothing checked or derived.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class GenerationInfo implements Serializable {

    private int mGeneration;
    private int mID;
    private String mSummary;

    public GenerationInfo() {
    }


    public int getGeneration() {
        return mGeneration;
    }

    public int getID() {
        return mID;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setGeneration(int mGeneration) {
        this.mGeneration = mGeneration;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public void setSummary(String mSummary) {
        this.mSummary = mSummary;
    }

}
