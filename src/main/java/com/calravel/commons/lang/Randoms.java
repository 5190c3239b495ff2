/*
 * Produces random strings of a fixed length over a given alphabet, through a generator that can be
 * asked repeatedly.
 */
package com.calravel.commons.lang;

import com.calravel.commons.lang.LangUtils;
import com.google.common.base.Preconditions;

import java.util.Random;

public final class Randoms {

    public static RndSeq<String> onAlphabet(String abc, int len) {
        Preconditions.checkArgument(LangUtils.isNotEmpty(abc), "symbols shouldn't be empty");
        Preconditions.checkArgument(len > 0, "length should be positive number");

        return new RandomStringGen(LangUtils.RNG, abc.toCharArray(), len);
    }

    public interface RndSeq<T> {

        T next();

    }

    private static class RandomStringGen implements RndSeq<String> {
        private final Random mRng;
        private final char[] mSymbols;
        /**
         * One buffer serves every next() call; new String copies it, so strings already returned
         * don't change.
         */
        private final char[] mBuf;

        RandomStringGen(Random random, char[] symbols, int length) {
            mRng = random;
            mSymbols = symbols;
            mBuf = new char[length];
        }

        @Override
        public String next() {
            Random rng = mRng;
            char[] symbols = mSymbols;
            char[] buf = mBuf;

            int symsCount = symbols.length;
            int bufLen = buf.length;

            for (int i = 0; i < bufLen; i++) {
                // Each position takes the symbol at an index in [0, symsCount): alphabet "ab" with
                // length 3 may yield "aba".
                buf[i] = symbols[rng.nextInt(symsCount)];
            }

            return new String(buf);
        }

    }

}
