/*
 * A ListView whose rows can be reordered by dragging. A touch that starts in the rightmost 50dp
 * strip picks up a row and shows a translucent bitmap copy of it that follows the finger in the
 * parent FrameLayout. The row under the finger is highlighted on its upper or lower half. On
 * release, the App moves within the FragmentOrder adapter's list, the order is saved with
 * SQLiteBase.exchange for BarSide.SIDE, and BarsService is asked to refresh that side with
 * "adapter". Other touches go to normal ListView handling. Position math uses the first child's
 * height for every row.
 */
package infamous.apps.appsbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

public class DragListView extends ListView {

	private ImageView floatingView;
	private Context context;	
	private boolean isInMoveArea;
	private float iconWidth;
	private float allIconsWidth;
	/**
	 * Adapter positions of the picked-up row and the drop row; both are reset to 0 after each
	 * drag.
	 */
	private int downPosition = 0;
	private int upPosition = 0;
	View downView;
	View currentView;
	View upView;
	

	public DragListView(Context context) {
		super(context);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		this.context=context;
		Resources res = context.getResources();
		// For example, at density 3 on a 1080px-wide list, x > 930 starts a drag, x < 630 is
		// handled as a list touch, and the 630–930 band is left to the child views.
		iconWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics());
		allIconsWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, res.getDisplayMetrics());
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;

		if(ev.getAction() == MotionEvent.ACTION_DOWN){	
			if ( ev.getX() > getWidth()-iconWidth ){
				isInMoveArea = true;
				intercepted = true;
			}else if (ev.getX() < getWidth()-allIconsWidth){
				isInMoveArea = false;
				intercepted = true;
			}
		}
		
		return intercepted;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		if(isInMoveArea && getChildCount()>0){
			
			float height = getChildAt(0).getHeight();
			
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				
				downPosition = computePosition(height, ev.getY());
				// getChildAt indexes visible children only, so the first visible position is
				// subtracted; an index out of range gives null, hence the null checks.
				int downPositionInView = downPosition - getFirstVisiblePosition();
			    downView = getChildAt(downPositionInView);
				
				if(downView!=null){
					// The drawing cache supplies the snapshot that becomes the floating image.
					downView.setDrawingCacheEnabled(true);
					downView.buildDrawingCache();
					
					floatingView = new ImageView(context);
					// The floating image is added to the parent, which must be a FrameLayout for
					// the cast to succeed.
					floatingView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)height));
					((FrameLayout)getParent()).addView(floatingView);
					
					Bitmap bitmap = Bitmap.createBitmap(downView.getDrawingCache(), 0, 0, downView.getWidth(), downView.getHeight());
					floatingView.setImageBitmap(bitmap);
					
					floatingView.setAlpha(0.6f);
					floatingView.setX(0.0f);
					floatingView.setY(ev.getY());
					floatingView.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
					
				}
				
			}
			
			if(ev.getAction() == MotionEvent.ACTION_MOVE){
				
				int currentPosition = computePosition(height, ev.getY());
				int currentPositionInView = currentPosition - getFirstVisiblePosition();
				currentView = getChildAt(currentPositionInView);
				
			    if(downView!=null){
			    	floatingView.setX(0.0f);
					floatingView.setY(ev.getY());
			    	
			    }
			    
			    if(currentView!=null){
			    	for (int l=0; l<getChildCount(); l++){
			    		// The hovered row gets the move_up or move_down background unless it is
			    		// the dragged row; every other visible row is reset to white.
			    		if (l==currentPositionInView && l+getFirstVisiblePosition()!=downPosition){
			    			if (isUp(height, ev.getY())){
			    				currentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.move_up));
			    			}
			    			else{
			    				currentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.move_down));
			    			}
			    		}
			    		else{
			    			getChildAt(l).setBackgroundColor(0xFFffffff);
			    		}
			    	}
			    	// Within 1.5 rows of the bottom or top edge, the list scrolls by 2 positions
			    	// to bring more rows into view.
			    	if (ev.getY()>getHeight()-1.5f*height){
			    		smoothScrollByOffset(2);	
			    	}
			    	if (ev.getY()<1.5f*height){
			    		smoothScrollByOffset(-2);
			    	}
			    }
			    
			}
			
			if(ev.getAction() == MotionEvent.ACTION_UP){
				
				upPosition = computePosition(height, ev.getY());
				int upPositionInView = upPosition - getFirstVisiblePosition();
				upView = getChildAt(upPositionInView);
				
				if(downPosition!=upPosition && downView!=null && upView!=null){
					
					upView.setBackgroundColor(0xFFffffff);
		    		
		    		ArrayList<App> allApps = ((FragmentOrder.OrderListAdapter)this.getAdapter()).getListOfApps();
					App dragged = allApps.get(downPosition);
					// Removing the dragged item first shifts every later index down by one.
					// Example with A B C D: dragging A onto C's upper half inserts at 1, giving B
					// A C D, and onto C's lower half inserts at 2, giving B C A D. Dragging D onto
					// B's upper half inserts at 1, giving A D B C.
					allApps.remove(downPosition);
					
					if (downPosition<upPosition){
						if (isUp(height, ev.getY())){
							allApps.add(upPosition-1, dragged);
						}
						else{
							allApps.add(upPosition, dragged);
						}
					}
					else{
						if (isUp(height, ev.getY())){
							allApps.add(upPosition, dragged);
						}
						else{
							allApps.add(upPosition+1, dragged);
						}
					}
					
					((FragmentOrder.OrderListAdapter)this.getAdapter()).notifyDataSetChanged();
		    		SQLiteBase sql = new SQLiteBase(context);
		    		// Persists the new order for the current side.
		    		sql.exchange(allApps, BarSide.SIDE);
					
				}
				

			    // Cleanup and the service refresh run only when a drag actually started.
			    if(downView!=null){
			    	downView.setBackgroundColor(0xFFffffff);
			    	((FrameLayout)getParent()).removeView(floatingView);
			    	
			    	downPosition = 0;
					upPosition = 0;
					downView = null;
					currentView = null;
					upView = null;
			    	
			    	startIntent();
			    }
				
			}
			
			if(ev.getAction()==MotionEvent.ACTION_CANCEL){
				
				// A cancel removes the floating image and resets state without reordering, then
				// clears the highlight on the row under the finger.
				upPosition = computePosition(height, ev.getY());
				int upPositionInView = upPosition - getFirstVisiblePosition();
				upView = getChildAt(upPositionInView);
				
				if(downView!=null){
					((FrameLayout)getParent()).removeView(floatingView);
					
					downPosition = 0;
					upPosition = 0;
					downView = null;
					currentView = null;
					upView = null;
				}
				
				if(upView!=null){
					upView.setBackgroundColor(0xFFffffff);
				}
				
			}
		}
		else{
			super.onTouchEvent(ev);
		}
		
		// Every event that reaches this method is consumed.
		return true;
	}
	
	private boolean isUp(float height, float y){
		// The scroll offset is treated as 100 units per row. For example, with 120px rows, an
		// offset of 250 is 300px; y = 50 gives 350, so position 2, and a remainder of 110 > 60
		// means the lower half.
		float offset = ( (computeVerticalScrollOffset()) / 100.0f ) * height;
		float where = (offset+y)%height;
		return  (where <= (height/2.0f));
	}
	
	private int computePosition(float height, float y){
		float offset = ( (computeVerticalScrollOffset()) / 100.0f ) * height;
		return (int)( (offset+y) / height );
	}
	
	private void startIntent(){
		// In BarsService this reaches the plain LEFT or RIGHT branch, which calls
		// initialize("adapter").
		Intent intent = new Intent(context, BarsService.class);
		intent.putExtra("info", BarSide.SIDE);
		intent.putExtra("command", "adapter");
		context.startService(intent);
	}
	
}
