/*
 * Declares an empty final class with no fields or methods.
 */
package com.bellarex.app;

public final class PlaceholderThree {}
