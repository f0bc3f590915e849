/*
 * Empty class with no members or state.
 */
package app.galrator.android.ui;

public final class Picking$Companion {
}
