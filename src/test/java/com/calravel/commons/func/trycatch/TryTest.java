/*
 * Checks Try, which runs a block and holds either its value or the exception it threw. It covers
 * the success and failure flags, get wrapping a failure in a RuntimeException, run for void
 * methods that declare checked exceptions, and failure carrying an exception over to another value
 * type.
 */
package com.calravel.commons.func.trycatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;

public class TryTest {

    @Test
    public void ofKeepsTheValueOrTheException() {
        Try<String> ok = Try.of(() -> "value");
        assertTrue(ok.isSuccess());
        assertFalse(ok.isFailure());
        assertEquals("value", ok.get());
        // A success carries no exception.
        assertNull(ok.getException());

        IOException thrown = new IOException("offline");
        Try<String> failed = Try.of(() -> {
            throw thrown;
        });
        assertTrue(failed.isFailure());
        // The checked IOException is kept exactly as thrown, as the same instance.
        assertSame(thrown, failed.getException());
        try {
            failed.get();
            fail("get() of a failure must throw");
        } catch (RuntimeException e) {
            // get throws a RuntimeException whose cause is the held exception, so callers only
            // have to deal with unchecked exceptions.
            assertSame(thrown, e.getCause());
        }
    }

    @Test
    public void runOfAVoidMethodThatThrows() {
        // run accepts references to void methods that throw IOException and yields a Try<Void>.
        assertTrue(Try.run(TryTest::succeed).isSuccess());

        Try<Void> result = Try.run(TryTest::failWithIo);
        assertTrue(result.isFailure());
        assertTrue(result.getException() instanceof IOException);
        // as InteractorImpl hands a failure on under another type
        Try<String> handedOn = Try.failure(result.getException());
        // failure re-types the exception of a Try<Void> as a Try<String> and keeps the same
        // instance.
        assertSame(result.getException(), handedOn.getException());
    }

    private static void succeed() throws IOException {
    }

    private static void failWithIo() throws IOException {
        throw new IOException("no network");
    }
}
