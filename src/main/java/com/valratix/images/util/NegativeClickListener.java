/*
 * Cancel-button handler. It dismisses the dialog first, then calls the optional listener with
 * DialogInterface.BUTTON_NEGATIVE, just as a standard dialog's negative button reports.
 */
package com.valratix.images.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public class NegativeClickListener implements View.OnClickListener {

    private Dialog dialog;

    private DialogInterface.OnClickListener listener;

    public NegativeClickListener(Dialog dialog ,DialogInterface.OnClickListener listener){
        this.dialog= dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if(listener != null){
            listener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
