package engine.scene2;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final PurchaseMenu owner;
    final ConfirmDialogTask task;
    
    ConfirmClickListener(final ConfirmDialogTask confirmDialogTask, final PurchaseMenu purchaseMenu) {
        this.owner = purchaseMenu;
        this.task = confirmDialogTask;
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
