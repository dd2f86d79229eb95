/*
 * Declares the two reload calls a screen implements: a refresh with a forced flag and a next-page
 * load.
 */
package ru.velretix.presentation.ui.activity;

public interface Refreshable {

    public void refresh(boolean forced);

    public void loadNextPage();
}
