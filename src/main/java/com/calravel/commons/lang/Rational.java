/*
 * Reduces every fraction on construction, so equal values share one representation and equals and
 * hashCode can compare the two fields directly. The public constructor widens to long, so the
 * products in multiply and divide are formed without int overflow before reduction.
 */
package com.calravel.commons.lang;

/**
 * An exact fraction of two ints, kept in lowest terms with a positive denominator.
 */
public final class Rational extends Number {

    public final int numerator;
    public final int denominator;

    public Rational(int numerator, int denominator) {
        this((long) numerator, (long) denominator);
    }

    private Rational(long numerator, long denominator) {
        if (denominator == 0) {
            throw new ArithmeticException("Denominator is zero");
        }
        // Example: (4, -6) gives gcd 2, negated to -2, so the fraction stores -2/3 and the sign
        // always ends up in the numerator.
        long gcd = gcd(Math.abs(numerator), Math.abs(denominator));
        if (denominator < 0) {
            gcd = -gcd;
        }
        // Math.toIntExact throws ArithmeticException when a reduced part still does not fit an
        // int.
        this.numerator = Math.toIntExact(numerator / gcd);
        this.denominator = Math.toIntExact(denominator / gcd);
    }

    public Rational multiply(int factor) {
        return new Rational((long) numerator * factor, denominator);
    }

    /**
     * A divisor of 0 makes the denominator 0, so the constructor throws ArithmeticException.
     */
    public Rational divide(int divisor) {
        return new Rational(numerator, (long) denominator * divisor);
    }

    @Override
    public int intValue() {
        // Integer division truncates toward zero: -7/2 gives -3.
        return numerator / denominator;
    }

    @Override
    public long longValue() {
        return intValue();
    }

    @Override
    public float floatValue() {
        return (float) numerator / denominator;
    }

    @Override
    public double doubleValue() {
        return (double) numerator / denominator;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Rational && numerator == ((Rational) o).numerator && denominator == ((Rational) o).denominator;
    }

    @Override
    public int hashCode() {
        return 31 * numerator + denominator;
    }

    @Override
    public String toString() {
        return numerator + "/" + denominator;
    }

    private static long gcd(long a, long b) {
        while (b != 0) {
            long t = a % b;
            a = b;
            b = t;
        }
        // With a zero numerator the loop returns the denominator itself, so 0/5 becomes 0/1.
        return a == 0 ? 1 : a;
    }
}
