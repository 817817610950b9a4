package com.zalnelia.bluestack.models;

/**
 * Represents the reward given to users after a rewarded video.
  */
public class VideoReward {

    /**
     * Type of reward given to user
     */
    private final String mType;
    /**
     * Amount of the specific reward type
     */
    private final double mAmount;

    /**
     * Construct new VideoReward instance
     *
     * @param type type of the reward
     * @param amount amount of the specific reward type
     */
    public VideoReward(String type, double amount) {
        // Both fields are final, so a reward never changes after construction. Nothing rejects a
        // null type or a zero or negative amount.
        this.mType = type;
        this.mAmount = amount;
    }

    /**
     * Return type of the reward
     *
     * @return Type of the reward
     */
    public String getType() {
        return mType;
    }

    /**
     * Return amount given to user
     *
     * @return Reward amount
     */
    public double getAmount() {
        return mAmount;
    }
}
