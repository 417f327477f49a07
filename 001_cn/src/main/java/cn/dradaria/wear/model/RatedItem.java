/*
 * Group model node carrying a display name and a numeric score; the score can be set but is not
 * read back here.
 */
package cn.dradaria.wear.model;

public class RatedItem extends GroupModel{

    private double score;
    private String name ;

    public RatedItem() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setName(String name) {
        this.name = name;
    }

}
