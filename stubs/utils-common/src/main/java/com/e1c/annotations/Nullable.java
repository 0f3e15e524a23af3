// Stand-in for an outside module, written from the library's calls.
package com.e1c.annotations;

public @interface Nullable {
}
