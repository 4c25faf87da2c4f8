/*
 * Dialog positive-button handler that starts a payment for the menu's selected item. It sends the
 * item's payment code as a string and routes the billing outcome back to the owning menu's
 * PaymentResult.
 */
package engine.scene;

import android.content.DialogInterface;

import com.dravovex.host.MidletActivity;
import com.gamemenu.engine.Billing;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final PurchaseMenu owner;
    final ConfirmDialogTask task;
    
    ConfirmClickListener(final ConfirmDialogTask confirmDialogTask, final PurchaseMenu purchaseMenu) {
        this.owner = purchaseMenu;
        this.task = confirmDialogTask;
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        Billing.pay(MidletActivity.instance, String.valueOf(PurchaseMenu.itemIds[owner.selectedIndex]), owner::PaymentResult);
    }
}
