/*
 * Declares the callback run when a dialog's left button is clicked.
 */
package com.belviria.tools.utils.diglog;

public interface LeftBnClickLintener {
    public void onLeftCilcklinstener();
}
