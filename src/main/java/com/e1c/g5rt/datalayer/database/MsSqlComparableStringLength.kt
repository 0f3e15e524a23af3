package com.e1c.g5rt.datalayer.database

import com.e1c.g5.datalayer.misc.getDecimalDigits
import com.e1c.g5.datalayer.typemirrors.BinaryTypeDescriptor
import com.e1c.g5.datalayer.typemirrors.DecimalTypeDescriptor
import com.e1c.g5.datalayer.typemirrors.Length
import com.e1c.g5.datalayer.typemirrors.StringTypeDescriptor

/* The length of a string, to which a value of this type is cast.
 * Comparable types:
 * string
 * int
 * decimal
 * date
 * time
 * datetime
*/

internal object MsSqlComparableStringLength {
    val MAX_INT_LENGTH = getDecimalDigits(Integer.MAX_VALUE)
    val DATE_LENGTH = 8
    val TIME_LENGTH = 12
    val DATETIME_LENGTH = 23

    /* The length of the decimal string without taking its sign into account */

    fun getAbsDecimalStringLength(integerPartLength: Int, fractionalPartLength: Int) = when {
        fractionalPartLength == 0 -> integerPartLength
        // With no integer digits the value is written as a leading zero plus a point, e.g. 0 and 3
        // give "0.123", length 5.
        integerPartLength == 0 -> 2 + fractionalPartLength
        else -> 1 + integerPartLength + fractionalPartLength
    }

    /**
     * Integer digits are 38 minus the scale, e.g. scale 4 gives 2 + (1 + 34 + 4) = 41.
     */
    fun getComparableStringLength(descriptor: DecimalTypeDescriptor) =
        2 + getAbsDecimalStringLength(38 - descriptor.fractionalPartLength, descriptor.fractionalPartLength)

    fun getComparableStringLength(descriptor: StringTypeDescriptor): Int {
        val length = descriptor.length
        // Unlimited lengths throw IllegalStateException here.
        check(length is Length.Limited)
        return MAX_INT_LENGTH + length.value
    }

    fun getComparableStringLength(descriptor: BinaryTypeDescriptor): Int {
        val length = descriptor.length
        check(length is Length.Limited)
        // Each byte takes two characters.
        return MAX_INT_LENGTH + 2 * length.value
    }

    fun getComparableStringLengthInt() =
        MAX_INT_LENGTH + 2
}
