// Stand-in for an outside module, written from the library's calls.
package com.e1c.g5rt.utils.common;

import com.google.common.base.Preconditions;

public final class G5Preconditions {

    private G5Preconditions() {
    }

    /**
     * Refuses null with NullPointerException and an empty string with IllegalArgumentException.
     */
    public static void checkIsNotNullOrEmpty(String value) {
        Preconditions.checkArgument(!Preconditions.checkNotNull(value).isEmpty(), "empty string");
    }

    /**
     * Refuses null with NullPointerException and an empty array with IllegalArgumentException.
     */
    public static void checkIsNotNullOrEmpty(char[] value) {
        Preconditions.checkArgument(Preconditions.checkNotNull(value).length > 0, "empty array");
    }
}
