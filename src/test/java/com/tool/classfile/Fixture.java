/*
 * Gives the tests a compiled class with known contents to read back: int, long and String
 * constants, a static counter bumped by run, a loop, a dense and a sparse switch, a try/catch and
 * a nested class.
 */
package com.tool.classfile;

import java.io.IOException;
import java.io.Serializable;

/**
 * A class for the tests to read back from its class file.
 */
public class Fixture implements Serializable, Runnable {
    public static final int LIMIT = 300;
    /**
     * Above the int range, so it needs a long constant.
     */
    public static final long BIG = 5000000000L;
    public static final String NAME = "fixture";
    public static int runs;

    public void run() {
        runs++;
    }

    public static int sum(int n) throws IOException {
        int s = 0;
        for (int i = 0; i < n; i++) {
            s += i;
        }
        return s;
    }

    public static String day(int d) {
        switch (d) {
            case 1: return "one";
            case 2: return "two";
            case 3: return "three";
            default: return "other";
        }
    }

    /**
     * Keys 1 and 1000 are far apart, the sparse counterpart to day's keys 1 to 3.
     */
    public static String big(int d) {
        switch (d) {
            case 1: return "one";
            case 1000: return "thousand";
            default: return "other";
        }
    }

    public static int parse(String t) {
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static class Inner {
    }
}
