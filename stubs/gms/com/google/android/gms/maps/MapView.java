/*
 * Stand-in for Google Play services (not served by any registry here): only the members that this
 * app calls, written from its callers. It draws no real map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain placeholder: a pale green area with a grid where the map would be. */
public class MapView extends FrameLayout {
	private final GoogleMap map = new GoogleMap(this);
	private final Paint linea = new Paint();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(232, 240, 224));
		linea.setColor(Color.rgb(200, 200, 190));
		linea.setStrokeWidth(3f);
	}

	/**
	 * These lifecycle calls do nothing here; Google Maps' MapView needs them forwarded to work.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public GoogleMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int paso = 120;
		for (int x = paso; x < getWidth(); x += paso) {
			canvas.drawLine(x, 0, x, getHeight(), linea);
		}
		for (int y = paso; y < getHeight(); y += paso) {
			canvas.drawLine(0, y, getWidth(), y, linea);
		}
	}
}
