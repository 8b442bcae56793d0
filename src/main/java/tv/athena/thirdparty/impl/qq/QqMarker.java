/*
 * Declares an empty final class with no members or behavior.
 */
package tv.athena.thirdparty.impl.qq;

public final class QqMarker {
}
