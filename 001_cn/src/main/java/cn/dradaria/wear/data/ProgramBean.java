package cn.dradaria.wear.data;

import java.io.Serializable;

public class ProgramBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int sectionId;
    private String sectionName;
    private int topicId;
    private String name;
    private int programId;
    private String requestParam;
    private int requestType;

    public String getName() {
        return name;
    }

    public int getProgramId() {
        return programId;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

}
