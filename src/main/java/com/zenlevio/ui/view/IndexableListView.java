/*
 * A ListView that paints the adapter's section labels in a 24dp strip at its right edge when fast
 * scroll is on and the adapter is a SectionIndexer. Touches that start in that strip become jumps
 * to the touched section's position. The enabled flag is kept here instead of being passed to the
 * platform fast scroller. getSections reads the flag and the adapter on every draw and every
 * touch, so a change takes effect on the next frame or gesture.
 */
package com.zenlevio.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * While fast scroll is on, draws the adapter's sections as an index bar on the right edge;
 * touching a section selects its position.
 */
public class IndexableListView extends ListView {
	private boolean fastScrollEnabled;
	/**
	 * True from a down inside the bar until up or cancel. While it is set, every event selects a
	 * section again.
	 */
	private boolean indexing;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		fastScrollEnabled = enabled;
		invalidate();
	}

	@Override
	public boolean isFastScrollEnabled() {
		return fastScrollEnabled;
	}

	private Object[] getSections() {
		// A null result turns off both the drawing and the touch handling.
		if (!fastScrollEnabled || !(getAdapter() instanceof SectionIndexer)) {
			return null;
		}
		return ((SectionIndexer) getAdapter()).getSections();
	}

	private float getBarWidth() {
		return 24 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = getSections();
		if (sections == null) {
			return;
		}
		float left = getWidth() - getBarWidth();
		paint.setColor(0x22000000);
		canvas.drawRect(left, 0, getWidth(), getHeight(), paint);
		// The full height is shared equally among the sections; with 27 sections on a 540px list,
		// each cell is 20px.
		float cellHeight = (float) getHeight() / sections.length;
		// Text takes 80% of a cell but is capped at 12sp, so a long section list shrinks its
		// labels instead of overlapping them.
		paint.setTextSize(Math.min(cellHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
		paint.setColor(0xFF333333);
		for (int i = 0; i < sections.length; i++) {
			// The baseline sits half a text height below the cell's centre, which roughly centres
			// the glyphs vertically.
			canvas.drawText(String.valueOf(sections[i]), left + getBarWidth() / 2,
					cellHeight * i + (cellHeight + paint.getTextSize()) / 2, paint);
		}
	}

	private boolean inBar(MotionEvent ev) {
		return getSections() != null && ev.getX() >= getWidth() - getBarWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming the down here keeps list items from receiving a gesture that starts on the bar
		// and sends it to onTouchEvent instead.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && inBar(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Whether a gesture indexes is decided only at its down, so dragging out of the bar
			// keeps indexing.
			indexing = inBar(ev);
		}
		if (!indexing) {
			return super.onTouchEvent(ev);
		}
		Object[] sections = getSections();
		if (sections != null) {
			// y maps to a cell and is clamped to the section range. With 27 sections on 540px,
			// y=530 gives 26, y=600 gives 30 and is clamped to 26, and y=-10 truncates to 0.
			int index = Math.max(0, Math.min(sections.length - 1, (int) (ev.getY() * sections.length / getHeight())));
			setSelection(((SectionIndexer) getAdapter()).getPositionForSection(index));
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			indexing = false;
		}
		return true;
	}
}
