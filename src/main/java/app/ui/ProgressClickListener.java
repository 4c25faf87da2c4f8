package app.ui;

import android.view.View;

class ProgressClickListener implements View.OnClickListener {
    final ProgressPanel owner;

    ProgressClickListener(ProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded only when both an item listener and a default command are set.
        // Otherwise they are ignored.
        if (owner.getActionListener() != null && owner.defaultCommand != null) {
            owner.getActionListener().onAction(owner.defaultCommand, owner);
        }
    }
}
