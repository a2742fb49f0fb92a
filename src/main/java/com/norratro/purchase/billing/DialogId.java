/*
 * Names the error dialogs that a purchase listener's onError can be asked to show.
 */
package com.norratro.purchase.billing;

/**
 * The error dialog the listener is asked to show.
 */
public enum DialogId {
    DIALOG_ID_OTHER_ERROR,
    DIALOG_ID_COMMNICATION_ERROR,
    DIALOG_ID_OTHER_ERROR_ALL_FINISH,
    DIALOG_ID_CONNECTION_ERROR
}
