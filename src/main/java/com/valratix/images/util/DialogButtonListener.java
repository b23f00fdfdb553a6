/*
 * Click handler for the share dialog's buttons. It dismisses the dialog, then, if a listener was
 * given, passes the dialog and the button type's code as the which argument. This lets one
 * listener tell all the buttons apart.
 */
package com.valratix.images.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogButtonListener implements View.OnClickListener{

    private Dialog dialog;
    private DialogInterface.OnClickListener listener;

    private DialogHelper.ButtonType buttonType;

    public DialogButtonListener(Dialog dialog, DialogInterface.OnClickListener listener, DialogHelper.ButtonType type){
        this.dialog= dialog;
        this.listener = listener;
        this.buttonType=type;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if(listener != null){
            listener.onClick(dialog,buttonType.code);
        }
    }
}
