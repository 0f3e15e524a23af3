/*
 * Pins the comparable string lengths that MsSqlComparableStringLength gives for decimal, string
 * and binary types, and the int length. It also checks that an unlimited length is refused with
 * IllegalStateException.
 */
package com.e1c.g5rt.datalayer.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.e1c.g5.datalayer.typemirrors.BinaryTypeDescriptor;
import com.e1c.g5.datalayer.typemirrors.DecimalTypeDescriptor;
import com.e1c.g5.datalayer.typemirrors.Length;
import com.e1c.g5.datalayer.typemirrors.StringTypeDescriptor;

import org.junit.jupiter.api.Test;

class MsSqlComparableStringLengthTest {

    private final MsSqlComparableStringLength lengths = MsSqlComparableStringLength.INSTANCE;

    @Test
    void lengthOfEachComparableType() {
        // Sign and 38 digits; then a point too; then a leading zero, a point and 38 digits.
        assertEquals(2 + 38, lengths.getComparableStringLength(new DecimalTypeDescriptor(0)));
        // With scale 4, the 38 digits split into 34 before the point and 4 after, so the total is
        // 2 + 1 + 34 + 4 = 41.
        assertEquals(2 + 1 + 34 + 4, lengths.getComparableStringLength(new DecimalTypeDescriptor(4)));
        assertEquals(2 + 2 + 38, lengths.getComparableStringLength(new DecimalTypeDescriptor(38)));
        // 10 is the number of digits of Integer.MAX_VALUE.
        assertEquals(10 + 50, lengths.getComparableStringLength(new StringTypeDescriptor(new Length.Limited(50))));
        // Binary counts two characters per byte, so 16 bytes add 32 to the 10-digit part, giving
        // 42.
        assertEquals(10 + 2 * 16, lengths.getComparableStringLength(new BinaryTypeDescriptor(new Length.Limited(16))));
        assertEquals(10 + 2, lengths.getComparableStringLengthInt());
    }

    @Test
    void unlimitedLengthIsRefused() {
        // Neither descriptor kind returns a length for an unlimited length; string and binary both
        // throw IllegalStateException.
        Length unlimited = new Length.Unlimited();
        assertThrows(IllegalStateException.class,
                () -> lengths.getComparableStringLength(new StringTypeDescriptor(unlimited)));
        assertThrows(IllegalStateException.class,
                () -> lengths.getComparableStringLength(new BinaryTypeDescriptor(unlimited)));
    }
}
