// Stand-in for an outside module, written from the library's calls.
package com._1c.dmf.source;

public interface SourceExpression {
}
