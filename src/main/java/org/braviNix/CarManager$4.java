/*
 * Declares an empty public final class with no members of its own.
 */
package org.braviNix;

public final class CarManager$4 {}
