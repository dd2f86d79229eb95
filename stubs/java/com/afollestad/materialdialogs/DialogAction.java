// Stand-in for the material-dialogs library's DialogAction, written for this app: names the
// three dialog buttons for MaterialDialog.getActionButton(DialogAction).
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
