package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

/**
 * Pairs a trial resource entry with an end-of-trial action code. Defaults are a null entry and
 * action 0.
 */
public class TrialInfo implements Serializable {
    
    /** The constant serialVersionUID. */
    private static final long serialVersionUID = -4931102888381861003L;

    /** The TrialEntity. */
    private ResourceEntry mTrialEntity;
    
    /** The mTrialEndAction. */
    private int mTrialEndAction;

    /**
     * Constructor.
     */
    public TrialInfo() {
    }

    /**
     * @return the trialEndAction.
     */
    public int getTrialEndAction() {
        return mTrialEndAction;
    }

    /**
     * @return the trialEntity.
     */
    public ResourceEntry getTrialEntity() {
        return mTrialEntity;
    }

    /**
     * @param trialEndAction the trialEndAction to set.
     */
    public void setTrialEndAction(int trialEndAction) {
        this.mTrialEndAction = trialEndAction;
    }

    /**
     * @param trialEntity the trialEntity to set.
     */
    public void setTrialEntity(ResourceEntry trialEntity) {
        this.mTrialEntity = trialEntity;
    }
}
