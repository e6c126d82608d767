/*
 * A final class with no members; it cannot be subclassed.
 */
package site.obteno.ui;

public final class EmptyUtils
{
}
