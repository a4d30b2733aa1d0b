/*
 * Empty final class with no members, fields or behavior of its own.
 */
package com.mivomex.kikoplay;

public final class KikoPlayApplication_ComponentTreeDeps {
}
