/*
 * Declares an empty class with no fields or methods.
 */
package com.norbelio.virtual.dialog;

public class ListMenuPopwin {
}
