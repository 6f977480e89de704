/*
 * Chart marker popup that shows the highlighted entry's value in a single TextView, with text and
 * tint supplied through a callback.
 */
package com.pelbetor.cordova.plugin.logic.customs_views;

import android.content.Context;
import android.widget.TextView;

import com.pelbetor.cordova.plugin.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class MyMarkerView extends MarkerView {
	private TextView tvContent;
	private Callback callback;

	public MyMarkerView(Context context, int layoutResource, Callback callback) {
		super(context, layoutResource);
		this.callback = callback;
		tvContent = findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// Candle entries show their high value with no decimals and never touch the callback. Any
		// other entry takes its text and its background tint color resource from the callback.
		if (e instanceof CandleEntry) {
			CandleEntry ce = (CandleEntry) e;
			tvContent.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
		} else {
			tvContent.setText(callback.getValueFormatter(e));
			tvContent.setBackgroundTintList(getContext().getResources().getColorStateList(callback.getBackgroundColor(e)));
		}
		// The superclass refresh runs after the text is set, so it works with the updated content.
		super.refreshContent(e, highlight);
	}

	@Override
	public MPPointF getOffset() {
		// Puts the marker 10 px right of the point and its full height plus 10 above it; a 40 px
		// tall view gives an offset of (10, -50).
		return new MPPointF(10, -getHeight()-10);
	}

	public interface Callback {
		int getBackgroundColor(Entry e);

		String getValueFormatter(Entry e);
	}
}
