// Stand-in for an outside module, written from the library's calls.
package com.e1c.g5.datalayer.typemirrors;

/**
 * The length of a string or binary type: limited to a number of characters or bytes, or unlimited.
 */
public sealed interface Length {

    record Limited(int value) implements Length {
    }

    record Unlimited() implements Length {
    }
}
