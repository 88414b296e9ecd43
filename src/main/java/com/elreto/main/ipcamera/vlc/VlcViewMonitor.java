/*
 * Turns fling gestures on a view into a one-byte direction code followed by a newline, stored in a
 * static buffer that all instances share. A view uses this class as its OnTouchListener, onTouch
 * forwards every event to a GestureDetector, and the detector calls back onFling. All other
 * gesture callbacks do nothing and return false.
 */
package com.elreto.main.ipcamera.vlc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ClickableViewAccessibility")
public class VlcViewMonitor implements View.OnTouchListener, GestureDetector.OnGestureListener {
	/**
	 * Pixel distance a fling must cover along one axis before it counts; a velocity limit of 0
	 * accepts any nonzero speed on that axis.
	 */
	private static final int FLING_MIN_DISTANCE = 125;
	private static final int FLING_MIN_VELOCITY = 0;
	private GestureDetector mGestureDetector;
	/**
	 * Static, so every instance writes into the same buffer and length.
	 */
	private static char[] sendBuf = new char[500];
	private static int sendLen = 0;
	public VlcViewMonitor(Context context) {
		mGestureDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Left, right, up and down are tested in that order, so a diagonal fling that passes both
		// limits counts as horizontal. For example, start x 400 and end x 200 gives 200 > 125,
		// which is a left fling and stores code 3.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 向左滑动
			sendBuf[0] = 3;
			sendBuf[sendLen + 1] = '\n';
			sendLen += 2;
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 向右滑动
			sendBuf[0] = 2;
			sendBuf[sendLen + 1] = '\n';
			sendLen += 2;
		} else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			// 向上滑动
			sendBuf[0] = 1;
			sendBuf[sendLen + 1] = '\n';
			sendLen += 2;
		} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			// 向下滑动
			sendBuf[0] = 0;
			sendBuf[sendLen + 1] = '\n';
			sendLen += 2;
		}
		// Whatever branch ran, the buffer always ends as the direction byte at index 0 and a
		// newline at index 1, with length 2; when no branch matches, index 0 keeps the previous
		// code.
		sendBuf[1] = '\n';
		sendLen = 2;
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's result, which for a down event is onDown's false.
		return mGestureDetector.onTouchEvent(event);
	}
}
