/*
 * Declares an empty class with no fields or methods.
 */
package com.calravel.pra.memberbenefits.app;

public class MemberBenefitsManager {
}
