/*
 * Declares an empty final class with no members.
 */
package com.calravel.pma.app.navigation;

public final class NavUtils$$ExternalSyntheticBackport0 {}
