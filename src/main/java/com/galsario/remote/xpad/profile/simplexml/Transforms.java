package com.galsario.remote.xpad.profile.simplexml;

import org.simpleframework.xml.transform.Transform;

/**
 * Value transforms bound into the profile Persister.
 */
public class Transforms {
    /** Every primitive long of a profile: read in decimal or "0x" hex, written in decimal. */
    public static class LongTransform implements Transform<Long> {
        @Override
        public Long read(String value) throws Exception {
            return Long.decode(value.trim());
        }

        @Override
        public String write(Long value) throws Exception {
            return value.toString();
        }
    }
}
