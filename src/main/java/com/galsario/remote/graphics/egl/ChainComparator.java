/*
 * Ranks pairs of EglConfigInfo by asking a list of comparators in order and returning the first
 * non-zero answer. It also supplies two attribute-based comparators to put in that list.
 * AttribMaskComparator compares masked attribute bits, and AttribValueComparator prefers the
 * config whose attribute equals a target value. Every comparison reads attributes through
 * EglConfigInfo.getAttrib and casts the raw Object arguments to EglConfigInfo.
 */
package com.galsario.remote.graphics.egl;

import java.util.Comparator;

/**
 * Combines multiple comparators into a chain where the first comparator has the
 * highest priority. Any delta of 0 will be passed to the next comparator in the
 * chain.
 */
public class ChainComparator implements java.util.Comparator {
    /**
     * Array order is priority order; with an empty array every pair compares as 0.
     */
    private final Comparator<EglConfigInfo>[] comparators;

    @Override
    public int compare(Object lhs, Object rhs) {
        // Uses the raw Comparator interface, so any argument that is not an EglConfigInfo fails
        // the cast with ClassCastException.
        return compareConfigs((EglConfigInfo) lhs, (EglConfigInfo) rhs);
    }

    public ChainComparator(Comparator<EglConfigInfo>... comparators) {
        this.comparators = comparators;
    }

    /**
     * Later comparators only break ties; e.g. if the first returns 0 and the second returns -3,
     * the result is -3 and the third is never asked.
     */
    public int compareConfigs(EglConfigInfo lhs, EglConfigInfo rhs) {
        for (Comparator<EglConfigInfo> comparator : comparators) {
            int delta = comparator.compare(lhs, rhs);
            if (delta == 0) {
                continue;
            }
            return delta;
        }
        return 0;
    }

    public static class AttribMaskComparator implements java.util.Comparator {
        private final int attribute;
        private final int mask;

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAttribute((EglConfigInfo) lhs, (EglConfigInfo) rhs);
        }

        public AttribMaskComparator(int attribute, int mask) {
            this.attribute = attribute;
            this.mask = mask;
        }

        public int compareAttribute(EglConfigInfo lhs, EglConfigInfo rhs) {
            Integer l = lhs.getAttrib(attribute);
            Integer r = rhs.getAttrib(attribute);
            // When the values differ, only the bits set in mask count, compared as a difference;
            // e.g. mask 6, l 7, r 1 gives 6 - 0 = 6, so lhs ranks higher.
            return (l == r) ? 0 : (l & mask) - (r & mask);
        }
    }

    public static class AttribValueComparator implements java.util.Comparator {
        private final int attribute;
        private final int value;

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAttribute((EglConfigInfo) lhs, (EglConfigInfo) rhs);
        }

        public AttribValueComparator(int attribute, int value) {
            this.attribute = attribute;
            this.value = value;
        }

        public int compareAttribute(EglConfigInfo lhs, EglConfigInfo rhs) {
            int delta = 0;
            Integer l = lhs.getAttrib(attribute);
            Integer r = rhs.getAttrib(attribute);
            // Equal values, including both null, give 0; otherwise the side equal to value wins,
            // e.g. value 8, l 8, r 4 gives 1, and neither matching gives 0.
            if (l == null ? r != null : !l.equals(r)) {
                if (l == value) {
                    delta = 1;
                } else if (r == value) {
                    delta = -1;
                } else {
                    delta = 0;
                }
            }
            return delta;
        }
    }
}
