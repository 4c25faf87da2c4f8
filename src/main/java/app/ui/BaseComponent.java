package app.ui;

import android.view.View;

import com.dravovex.host.DeviceLoader;

/**
 * Its view is supplied later through onViewReady; getView returns null until then.
 */
public abstract class BaseComponent extends Page {

	public static final int KEY_SOFT_LEFT    = 1;
	public static final int KEY_ENDCALL      = 6;
	public static final int KEY_SOFT_RIGHT   = 2;
	public static final int KEY_CALL         = 5;
	public static final int KEY_PLUS         = 81;
	public static final int KEY_MENU         = 82;
	public static final int KEY_1         = 8;
	public static final int KEY_2         = 9;
	public static final int KEY_3         = 10;
	public static final int KEY_4         = 11;
	public static final int KEY_5         = 12;
	public static final int KEY_H         = 35;
	public static final int KEY_L         = 42;
	public static final int KEY_T         = 48;
	public static final int KEY_U         = 49;
	public static final int KEY_V         = 50;
	public static final int KEY_W         = 51;
	public static final int KEY_X         = 52;
	public static final int KEY_Y         = 53;
	public static final int KEY_Z         = 54;
	public static final int KEY_COMMA         = 55;
	public static final int KEY_PERIOD         = 56;
	public static final int KEY_ALT_LEFT         = 57;
	
	private View view;

	protected BaseComponent() {
		super(null);
		setState(0);
	}
	
	protected abstract void onBuild(Graphics graphics);

	/**
	 * The empty methods below are hooks that subclasses override as needed.
	 */
	protected void onPermissionsResult(int requestCode, int[] grantResults,
			int[] grantCounts) {
					
	}


	  protected void onKeyDown(int keyCode) {
	    }

	  protected void onKeyRepeat(int keyCode) {
	    }

	  protected void onTranslate(int dx, int dy) {
	    }


    protected void onKeyUp(int keyCode, int tapCount){        
        
    }
	
	  /**
	   * Repaint requests are dropped while no navigator is attached.
	   */
	  public final void notifyLayoutChanged(int left, int top, int width, int height) {
	        if (navigator != null) {
	            navigator.repaintRegion(this, left, top, width, height);
	        }
	    }
	  
	    public void setFocusable(boolean enabled) {
	      	    	
	    }
	  
	    protected void onDetach(int index) {
	          
	    }
	  
	  @Override
	    protected void onSuspend() {
	          
	    }
	  
	    protected void onResize(int right, int bottom) {
	      
	    }
	  
	    protected void onMove(int left, int top) {
	      
	    }
	  
	    protected void onMeasure(int widthSpec, int heightSpec) {
	      
	    }
	  
	    protected void onDrag(int xop, int yop) {
	      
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
	   * Does nothing without a navigator; calls onRefresh, while refresh passes this component to
	   * repaint.
	   */
	  public final void dispatchUpdate() {
	        if (navigator != null) {
	            navigator.onRefresh();
	        }
	    }
	
	public final void refresh() {
        if (navigator != null) {
            navigator.repaint(this);
        }
    }
    
	  @Override
		public View getView() {
			return view;
		}
	  
	  @Override
	  public void onViewReady(View view) {
		  this.view = view;

	  }

	/**
	 * These lookups delegate to the shared DeviceLoader.device, so every component gets the same
	 * answers.
	 */
	public int lookupLocalized(int index) {
		return DeviceLoader.device.getGameAction(index);
	}

	public int lookupResource(int index) {
		return DeviceLoader.device.getKeyCode(index);
	}

	public String getText(int index) throws IllegalArgumentException {

		return DeviceLoader.device.getKeyName(index);
	}

	public boolean updateSize() {
		return DeviceLoader.device.hasPointerEvents();

	}

	public boolean isVisible() {
		return DeviceLoader.device.hasPointerMotionEvents();

	}

	public boolean isSelected() {
		return DeviceLoader.device.hasRepeatEvents();

	}

	protected void onSelected(int index) {
		
	}

}
