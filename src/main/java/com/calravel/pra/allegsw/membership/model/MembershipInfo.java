package com.calravel.pra.allegsw.membership.model;

/**
 * Holder for the membership check response. Fields not set keep false or 0.
 */
public class MembershipInfo {

    /**
     * Active member
     */
    public boolean isActive;
    /**
     * Sustainer member
     */
    public boolean isSustainer;
    /**
     * Current giving level amount
     */
    public int currentGivingLevelAmount;
}
