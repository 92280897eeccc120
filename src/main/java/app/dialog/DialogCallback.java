/*
 * Receives the integer code a dialog button reports when it is clicked.
 */
package app.dialog;

public interface DialogCallback {

    void onResult(int code);
}
