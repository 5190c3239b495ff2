/*
 * Declares an empty public class with no fields or methods.
 */
package com.calravel;

public class DataBindingInfo {
}
