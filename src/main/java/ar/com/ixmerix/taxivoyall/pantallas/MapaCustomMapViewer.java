/*
 * Map view that is always clickable and, before normal dispatch, hands every touch event to an
 * optional MapaTouchListener. The listener is set through setOnTouchListener, and each constructor
 * calls init so the clickable flag holds however the view is created.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

public class MapaCustomMapViewer extends MapView {

	public MapaCustomMapViewer(Context context) {
	
		super(context);
		
		init(context);
	}

	public MapaCustomMapViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapaCustomMapViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	
	private void init(Context ctx){
		setClickable(true);
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (mapaTouchListener != null){
			mapaTouchListener.onTouchFire(ev);
		}

		// The listener only observes the event; the map still receives it and its return value is
		// what is reported.
		return super.dispatchTouchEvent(ev);
	}

	MapaTouchListener mapaTouchListener;
	
	/**
	 * Takes a MapaTouchListener, so this is an overload rather than an override of
	 * View.setOnTouchListener.
	 */
	public void setOnTouchListener(MapaTouchListener mapaTouchListener) {
		this.mapaTouchListener = mapaTouchListener;
	}
	
	
}
