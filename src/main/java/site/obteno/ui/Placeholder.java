/*
 * Declares an empty final class with no fields or methods.
 */
package site.obteno.ui;

public final class Placeholder {}
