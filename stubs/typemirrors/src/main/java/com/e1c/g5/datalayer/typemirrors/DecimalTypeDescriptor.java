// Stand-in for an outside module, written from the library's calls.
package com.e1c.g5.datalayer.typemirrors;

public record DecimalTypeDescriptor(int fractionalPartLength) {
}
