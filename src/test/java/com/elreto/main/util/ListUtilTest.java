/*
 * Checks that ListUtil.printUnion and printIntersection return the union and intersection of two
 * integer lists while printing to standard output. The test captures that output and restores the
 * original stream afterwards.
 */
package com.elreto.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import org.junit.Test;

public class ListUtilTest {
    @Test
    public void printsAndReturnsUnionAndIntersection() {
        List<Integer> a = Arrays.asList(7, 1, 5, 2, 3, 6, 7);
        List<Integer> b = Arrays.asList(3, 8, 6, 20, 7);
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // Wrapping the result in a TreeSet sorts and deduplicates it, so the check ignores the
            // returned order and the repeated 7.
            assertEquals("[1, 2, 3, 5, 6, 7, 8, 20]", new TreeSet<>(ListUtil.printUnion(a, b)).toString());
            assertEquals("[3, 6, 7]", new TreeSet<>(ListUtil.printIntersection(a, b)).toString());
        } finally {
            // Restoring System.out in finally keeps later tests printing to the console even when
            // an assertion fails.
            System.setOut(out);
        }
        assertTrue(buf.toString(), buf.toString().endsWith("]\n3 6 7 ")); // in the second list's order
    }
}
