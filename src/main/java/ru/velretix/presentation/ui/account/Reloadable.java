package ru.velretix.presentation.ui.account;

/**
 * In these fragments refresh() drops the cached rows and clears the list without fetching.
 */
public interface Reloadable {
    /**
     * Reload or update something.
     */
    void refresh();
}
