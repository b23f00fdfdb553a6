/*
 * Runs when the delete dialog's yes button is pressed, and removes the row that the given
 * DeleteListener recorded from its list view.
 */
package com.valratix.images.setting.edit;

import android.content.DialogInterface;

import com.valratix.library.dglist.DragListView;

class ConfirmListener implements DialogInterface.OnClickListener {
    final DeleteListener deleteListener;

    ConfirmListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        ((DragListView) deleteListener.parent).removeItem(deleteListener.position);
    }
}
