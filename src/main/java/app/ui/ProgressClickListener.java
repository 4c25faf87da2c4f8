package app.ui;

import android.view.View;

class ProgressClickListener implements View.OnClickListener {
    final ProgressPanel owner;

    ProgressClickListener(ProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded only when both an item listener and a default layer are set.
        // Otherwise they are ignored.
        if (owner.getActionListener() != null && owner.defaultLayer != null) {
            owner.getActionListener().onAction(owner.defaultLayer, owner);
        }
    }
}
