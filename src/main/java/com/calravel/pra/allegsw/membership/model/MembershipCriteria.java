package com.calravel.pra.allegsw.membership.model;

import com.calravel.commons.func.Predicate;

public enum MembershipCriteria {

    /**
     * Active member
     */
    IS_ACTIVE(
            acc -> acc.isActive
    ),

    /**
     * Active member and (sustainer or current giving level >= 1000)
     */
    IS_ACTIVE_AND_SUSTAINER_OR_GIVING_1K(
            acc -> acc.isActive && (
                    acc.isSustainer || acc.currentGivingLevelAmount >= 1000
            )
    ),

    /**
     * The lone semicolon ends the constant list. The criteria string resource must match one
     * constant name exactly, or Model.isEligible throws.
     */
    ;

    /**
     * returns true if an account is eligible based on criteria rules
     */
    private final Predicate<? super MembershipInfo> eligibilityFunc;

    MembershipCriteria(Predicate<? super MembershipInfo> eligibilityFunc) {
        this.eligibilityFunc = eligibilityFunc;
    }

    public boolean isEligible(MembershipInfo acc) {
        return eligibilityFunc.test(acc);
    }
}
