/*
 * Base for custom-painted screens: subclasses implement paint and override the empty input and
 * lifecycle hooks they need. Repaint requests go through the inherited navigator and are skipped
 * while it is null. Questions about keys and pointers are answered by the shared
 * DeviceLoader.device.
 */
package app.ui;

import android.view.View;

import com.dravovex.host.DeviceLoader;

/**
 * Its view is supplied later through onViewReady; getView returns null until then.
 */
public abstract class Canvas extends Page {

	public static final int UP               = 1;
	public static final int DOWN             = 6;
	public static final int LEFT             = 2;
	public static final int RIGHT            = 5;
	public static final int KEY_PLUS         = 81;
	public static final int KEY_MENU         = 82;
	public static final int FIRE          = 8;
	public static final int GAME_A        = 9;
	public static final int GAME_B        = 10;
	public static final int GAME_C        = 11;
	public static final int GAME_D        = 12;
	/**
	 * KEY_POUND, KEY_STAR and KEY_NUM0 to KEY_NUM9 equal the character codes of '#', '*' and '0'
	 * to '9'.
	 */
	public static final int KEY_POUND     = 35;
	public static final int KEY_STAR      = 42;
	public static final int KEY_NUM0      = 48;
	public static final int KEY_NUM1      = 49;
	public static final int KEY_NUM2      = 50;
	public static final int KEY_NUM3      = 51;
	public static final int KEY_NUM4      = 52;
	public static final int KEY_NUM5      = 53;
	public static final int KEY_NUM6      = 54;
	public static final int KEY_NUM7      = 55;
	public static final int KEY_NUM8      = 56;
	public static final int KEY_NUM9      = 57;
	
	/**
	 * Null until onViewReady stores the view handed over by the host.
	 */
	private View view;

	/**
	 * A canvas passes a null label to Page.
	 */
	protected Canvas() {
		super(null);
		setType(TYPE_CANVAS);
	}
	
	protected abstract void paint(Graphics graphics);

	/**
	 * The empty methods below are hooks that subclasses override as needed.
	 */
	protected void onPermissionsResult(int requestCode, int[] grantResults,
			int[] grantCounts) {
					
	}


	  /**
	   * Key and pointer hooks are empty here, so a subclass that does not override one ignores
	   * that event.
	   */
	  protected void onKeyDown(int keyCode) {
	    }

	  protected void onKeyRepeat(int keyCode) {
	    }

	  protected void onTranslate(int dx, int dy) {
	    }


    /**
     * There are two onKeyUp overloads, one with a tap count and one without; neither calls the
     * other, so overriding one does not catch calls to the other.
     */
    protected void onKeyUp(int keyCode, int tapCount){        
        
    }
	
	  /**
	   * Repaint requests are dropped while no navigator is attached.
	   */
	  public final void refreshRegion(int x, int y, int width, int height) {
	        if (navigator != null) {
	            navigator.repaintRegion(this, x, y, width, height);
	        }
	    }
	  
	    public void setFocusable(boolean enabled) {
	      	    	
	    }
	  
	    protected void onDetach(int index) {
	          
	    }
	  
	  /**
	   * Overrides Page's hook with an empty body.
	   */
	  @Override
	    protected void onSuspend() {
	          
	    }
	  
	    protected void onRelease(int x, int y) {
	      
	    }
	  
	    protected void onPress(int x, int y) {
	      
	    }
	  
	    protected void onMeasure(int widthSpec, int heightSpec) {
	      
	    }
	  
	    protected void onDrag(int x, int y) {
	      
	    }
	  
	    protected void onScroll(int scrollTop, int scrollLeft) {
	      
	    }
	  
	    /**
	     * Clickable by default; subclasses can override this.
	     */
	    public boolean isClickable() {
	        return true;
	    }
	  
	  /**
	   * Does nothing without a navigator; calls onRefresh, while refresh passes this canvas to
	   * repaint.
	   */
	  public final void dispatchUpdate() {
	        if (navigator != null) {
	            navigator.onRefresh();
	        }
	    }
	
	/**
	 * Asks the navigator to repaint the whole canvas; like refreshRegion, it is final and does
	 * nothing without a navigator.
	 */
	public final void refresh() {
        if (navigator != null) {
            navigator.repaint(this);
        }
    }
    
	  @Override
		public View getView() {
			return view;
		}
	  
	  /**
	   * Replaces any earlier view, so getView returns whichever view was stored last.
	   */
	  @Override
	  public void onViewReady(View view) {
		  this.view = view;

	  }

	/**
	 * These lookups delegate to the shared DeviceLoader.device, so every canvas gets the same
	 * answers.
	 */
	public int getGameAction(int keyCode) {
		return DeviceLoader.device.getGameAction(keyCode);
	}

	public int getKeyCode(int gameAction) {
		return DeviceLoader.device.getKeyCode(gameAction);
	}

	/**
	 * The declared IllegalArgumentException can only come from the device lookup, since this
	 * method adds no check of its own.
	 */
	public String getKeyName(int keyCode) throws IllegalArgumentException {

		return DeviceLoader.device.getKeyName(keyCode);
	}

	public boolean hasPointerEvents() {
		return DeviceLoader.device.hasPointerEvents();

	}

	public boolean hasPointerMotionEvents() {
		return DeviceLoader.device.hasPointerMotionEvents();

	}

	public boolean hasRepeatEvents() {
		return DeviceLoader.device.hasRepeatEvents();

	}

	protected void onKeyUp(int keyCode) {
		
	}

}
