/*
 * Runnable posted to the UI thread that builds and shows a non-cancelable confirmation dialog for
 * the selected item, titled with its name and worded with its prompt. Confirm starts payment and
 * cancel declines.
 */
package engine.scene;

import android.app.AlertDialog;

import com.dravovex.host.MidletActivity;

class ConfirmDialogTask implements Runnable {
    private final PurchaseMenu owner;
    final PurchaseMenu menu;
    
    ConfirmDialogTask(final PurchaseMenu purchaseMenu, final PurchaseMenu purchaseMenu2) {
        this.owner = purchaseMenu2;
        this.menu = purchaseMenu;
    }
    
    @Override
    public void run() {
        new AlertDialog.Builder(MidletActivity.instance).setTitle(PurchaseMenu.ITEM_NAMES[this.menu.selectedIndex]).setMessage(PurchaseMenu.ITEM_PROMPTS[this.menu.selectedIndex]).setPositiveButton("确定", new ConfirmClickListener(this, this.owner)).setNegativeButton("取消", new CancelClickListener(this)).setCancelable(false).create().show();
    }
}
