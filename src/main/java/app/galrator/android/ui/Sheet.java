/*
 * Lists the four kinds of sheet the UI can choose between by value.
 */
package app.galrator.android.ui;

public enum Sheet {
    Audio,
    Sleep,
    More,
    Notice
}
