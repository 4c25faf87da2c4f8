/*
 * Dialog negative-button handler that treats cancelling the purchase prompt as a decline of the
 * menu's current selection.
 */
package engine.scene;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogTask task;
    
    CancelClickListener(final ConfirmDialogTask confirmDialogTask) {
        this.task = confirmDialogTask;
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        this.task.menu.handleItemChosen(this.task.menu.selectedIndex);
    }
}
