/*
 * Dialog kinds that Messages.ShowMessage can show: error, warning, confirm.
 */
package newhotel.waitress.utils;

public enum Message_Type {
    MT_Error,MT_Warnning,MT_Confirm
}
