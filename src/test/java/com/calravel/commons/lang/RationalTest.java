package com.calravel.commons.lang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RationalTest {

    @Test
    public void keptInLowestTermsWithPositiveDenominator() {
        // 6/4 reduces to 3/2, so equal values compare equal whatever their terms.
        assertEquals(new Rational(3, 2), new Rational(6, 4));
        Rational negative = new Rational(3, -6);
        // The sign moves to the numerator: 3/-6 becomes -1/2.
        assertEquals(-1, negative.numerator);
        assertEquals(2, negative.denominator);
    }

    @Test
    public void tabWidthAndPageCountAsPagedTabsViewComputesThem() {
        // display 1080 px wide, 4 tabs a page: each tab 270 px
        Rational tabWidth = new Rational(1080, 4);
        assertEquals(270, tabWidth.intValue());
        // 9 tabs: 2.25 pages, shown on 3
        assertEquals(3, (int) Math.ceil(tabWidth.multiply(9).divide(1080).floatValue()));
        // a width that does not divide evenly: 1080 / 7 tabs
        Rational odd = new Rational(1080, 7);
        // intValue truncates, so 1080/7 (154.28...) gives 154. Kept as a fraction, 1080/7 * 7 /
        // 1080 is exactly 1, so the ceiling stays 1, not 2.
        assertEquals(154, odd.intValue());
        assertEquals(1, (int) Math.ceil(odd.multiply(7).divide(1080).floatValue()));
    }

    @Test(expected = ArithmeticException.class)
    public void zeroDenominator() {
        new Rational(1, 0);
    }
}
