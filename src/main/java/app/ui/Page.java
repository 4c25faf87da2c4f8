package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import com.dravovex.host.AppController;
import com.dravovex.host.DeviceLoader;

/**
 * Every page starts as TYPE_CANVAS. A type changes only through setType.
 */
public abstract class Page {
	public static final int TYPE_CANVAS = 0;
	public static final int TYPE_GAME_CANVAS = 1;
	public static final int TYPE_FORM = 2;
	public static final int TYPE_LIST = 3;
	public static final int TYPE_TEXT_BOX = 4;
	public static final int TYPE_ALERT = 5;
	/**
	 * 0xFE
	 */
	public static final int TYPE_ERROR = 254;

	public Navigator navigator = null;
	private ActionListener dispatcher = null;
	private int type = TYPE_CANVAS;
	private String title;
	private NonNullTextHolder model;
	private int cachedWidth;
	private int cachedHeight;
	private ArrayList commands;
	public boolean pendingRepaint;

	public Page(final String title) {
		pendingRepaint = false;
		this.title = title;

		// -1 marks a size not yet read. getWidth and getHeight fetch it from the device on first
		// use.
		cachedHeight = cachedWidth = -1;

		commands = new ArrayList();
	}

	private void updateSize() {
		cachedWidth = DeviceLoader.device.getWidth();
		cachedHeight = DeviceLoader.device.getHeight();
	}

	protected void onLayout(int width, int height) {
	}

	protected void onResume() {
	}

	protected void onSuspend() {
	}

	/**
	 * Always reads the device content size again before calling onLayout, which refreshes the
	 * cache.
	 */
	protected final void onAttach(Navigator n) {
		updateSize();
		onLayout(cachedWidth, cachedHeight);
	}

	public void onViewReady(View v) {

	}

	public void setDispatcher(ActionListener listener) {
		dispatcher = listener;
	}

	public void setModel(NonNullTextHolder model) {
		this.model = model;
		// A null model triggers onDetach. Otherwise the model's text is shown as a long toast.
		if (model == null) {
			onDetach();

		} else {
			showToast(model.getText());
		}
	}

	private void showToast(String msg) {
		Activity activity = AppController.getInstance().getPlatform().getActivity();
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * This method is called when this component has been set to null within the <code>setModel</code> method.
	 */
	private void onDetach() {
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Commands are kept in ascending priority order, and a command already present is ignored. A new
	 * command goes before the first one with equal or higher priority. For example, adding priority
	 * 3 to [1,3,3] inserts it at index 1.
	 */
	public void addCommand(Command command) {
		if (!commands.contains(command)) {
			int priority = command.getPriority();
			int insertIndex = 0;
			boolean added = false;
			for (; insertIndex < commands.size(); insertIndex++) {
				if (priority <= ((Command) commands.get(insertIndex)).getPriority()) {
					commands.add(insertIndex, command);
					added = true;
					break;
				}
			}
			if (!added) {
				commands.add(command);
			}
		}
	}

	public void removeCommand(Command command) {
		commands.remove(command);
	}

	public View getView() {
		return null;
	}

	public boolean isActive() {
		// True only while attached to a navigator whose current page is this one.
		return navigator == null ? false : navigator.isCurrent(this);
	}

	public NonNullTextHolder getModel() {
		return model;
	}

	/**
	 * Returns the live list, so changes made by callers affect this page.
	 */
	public ArrayList getCommands() {
		return commands;
	}

	public ActionListener getDispatcher() {
		return dispatcher;
	}

	public int getWidth() {
		if (cachedWidth == -1) {
			updateSize();
		}
		return cachedWidth;
	}

	public int getHeight() {
		if (cachedHeight == -1) {
			updateSize();
		}
		return cachedHeight;
	}
}
