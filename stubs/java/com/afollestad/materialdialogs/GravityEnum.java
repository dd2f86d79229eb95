// Stand-in for the material-dialogs library's GravityEnum, written for this app: the title
// alignment passed to MaterialDialog.Builder.titleGravity(GravityEnum).
package com.afollestad.materialdialogs;

public enum GravityEnum {
    START,
    CENTER,
    END
}
