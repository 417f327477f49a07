/*
 * Holds one lottery activity entry: id, name, thumbnail URL, activity page URL, corner badge text,
 * state and a resource set type. initResSetInfoBean turns this data into the inherited resource
 * set info under the fixed category "activity". No where-info is produced for it.
 */
package cn.dradaria.thememanager.model.data;

public class Lottery extends ResSetInfoHolder {

    private int id;// 编号
    private String name;// 名称
    private String thumbNailPicUrl;// 小图
    private String lotteryUrl;//活动页url
    private String cornerText;// 角标文字
    private int state;// 状态
    private int resSetType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setThumbNailPicUrl(String thumbNailPicUrl) {
        this.thumbNailPicUrl = thumbNailPicUrl;
    }
    public String getLotteryUrl() {
        return lotteryUrl;
    }

    public void setLotteryUrl(String lotteryUrl) {
        this.lotteryUrl = lotteryUrl;
    }

    public String getCornerText() {
        return cornerText;
    }

    public void setCornerText(String cornerText) {
        this.cornerText = cornerText;
    }

    public int getState() {
        return state;
    }
    public void setState(int state) {
        this.state = state;
    }
    public void setResSetType(int resSetType) {
        this.resSetType = resSetType;
    }
    public int getResSetType() {
        return resSetType;
    }
    /**
     * Creates the inherited ResSetInfoBean if none is set, then overwrites its id, category, name
     * and type. Repeated calls therefore reuse one bean and keep it current.
     */
    @Override
    public void initResSetInfoBean() {
        if (getResSetInfoBean() == null) {
            setResSetInfoBean(new ResSetInfoBean());
        }
        getResSetInfoBean().setResSetId(id);
        getResSetInfoBean().setResSetCategory("activity");
        getResSetInfoBean().setResSetName(name);
        // The type comes from setResSetType and stays 0 until that is called.
        getResSetInfoBean().setResSetType(this.resSetType);

    }
    /**
     * Empty on purpose in effect: a lottery entry sets no where-info, so the inherited where-info
     * bean is left as it is.
     */
    @Override
    public void initResWhereInfoBean() {
    }

    /**
     * Lists every field except the resource set type.
     */
    @Override
    public String toString() {
        return "Lottery{" +
                "mID=" + id +
                ", mName='" + name + '\'' +
                ", mThumbNailPicUrl='" + thumbNailPicUrl + '\'' +
                ", mLotteryUrl='" + lotteryUrl + '\'' +
                ", mCornerText='" + cornerText + '\'' +
                ", mState=" + state +
                '}';
    }




}
