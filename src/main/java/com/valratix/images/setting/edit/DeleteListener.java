/*
 * Handles a tap on a row's delete button in normal mode by asking for confirmation in a dialog.
 * The yes button gets a ConfirmListener built from this listener, which reads the stored parent
 * and position to pick the row to remove. The no button does nothing.
 */
package com.valratix.images.setting.edit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.valratix.images.R;
import com.valratix.images.util.CommonUtil;

class DeleteListener implements View.OnClickListener {
    final EditAdapter adapter;
    final ViewGroup parent;
    /**
     * Adapter position captured when EditAdapter bound the row.
     */
    final int position;

    DeleteListener(EditAdapter adapter, ViewGroup parent, int position) {
        this.adapter = adapter;
        this.parent = parent;
        this.position = position;
    }

    public void onClick(View v) {
        // the last visible sticker cannot be deleted
        if (this.adapter.restoreMode || this.adapter.items.size() != 1) {
            Dialog dialog = CommonUtil.createCommonDialog(
                    this.adapter.context,
                    null,
                    null,
                    this.adapter.context.getString(R.string.edit_sticker_delete_message),
                    R.string.yes,
                    new ConfirmListener(this),
                    R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // createCommonDialog may return null, and then no dialog is shown.
            if (dialog != null) {
                dialog.show();
            }
        }
    }
}
