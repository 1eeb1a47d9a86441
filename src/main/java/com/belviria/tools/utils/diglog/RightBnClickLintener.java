/*
 * Declares the callback run when a dialog's right button is clicked.
 */
package com.belviria.tools.utils.diglog;

public interface RightBnClickLintener {
    public void onRightCilcklinstener();
}
