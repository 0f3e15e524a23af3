// Stand-in for an outside module, written from the library's calls.
package com.e1c.g5.datalayer.misc

import kotlin.math.absoluteValue

/** The number of decimal digits of [value], its sign left out. */
fun getDecimalDigits(value: Int): Int = value.toLong().absoluteValue.toString().length
