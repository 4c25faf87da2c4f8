/*
 * Runs on MidletActivity's handler to replace the shown view. It hides the soft keyboard for every
 * bound EditText, puts the new view alone in the shared frame, records it as currentView, and sets
 * the frame as content between FeatureRegistry events 3 and 2.
 */
package com.dravovex.host;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Iterator;

class ShowViewTask
implements Runnable
{

ShowViewTask(MidletActivity midletActivity, View view)
{
    activity = midletActivity;
    this.view = view;
}

@Override
public void run()
{
    InputMethodManager imm = (InputMethodManager)MidletActivity.activity.getSystemService("input_method");
    for(Iterator i = activity.editTexts.iterator(); i.hasNext(); imm.hideSoftInputFromWindow(((EditText)i.next()).getWindowToken(), 0));
    activity.frameLayout.removeAllViews();
    activity.frameLayout.addView(view);
    activity.currentView = view;
    FeatureRegistry.dispatchEvent(3, activity.frameLayout);
    MidletActivity.activity.setContentView(activity.frameLayout);
    FeatureRegistry.dispatchEvent(2, activity.frameLayout);
    // Focus is requested last, once the view is attached to the content.
    view.requestFocus();
}

private final View view;
final MidletActivity activity;
}
