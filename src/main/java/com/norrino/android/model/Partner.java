/*
 * Declares an empty model type with no fields or methods.
 */
package com.norrino.android.model;

public class Partner {
}
