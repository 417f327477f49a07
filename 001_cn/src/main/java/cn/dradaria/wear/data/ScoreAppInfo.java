package cn.dradaria.wear.data;

import java.io.Serializable;

/**
 * An app of the score zone (ScoreZone.getInfo); ScoreSoftBean holds its fields.
 */
public abstract class ScoreAppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The points that the app's task gives. */
    public abstract int getScore();
}
