/*
 * A ViewPager that can stop responding to swipes and clicks, and that sets its own height from its
 * tallest child.
 */
package com.torlarel.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

internal class BodyViewPager @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ViewPager(context, attrs) {
    /**
     * When false, touch events are neither intercepted nor consumed, so a drag never changes the
     * page.
     */
    var swipeEnabled = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (swipeEnabled) return super.onInterceptTouchEvent(ev)
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (swipeEnabled) return super.onTouchEvent(ev)
        return false
    }

    override fun performClick(): Boolean {
        // When swiping is off, the && short-circuits: super.performClick is not called, no click
        // listener runs, and false is returned.
        return swipeEnabled && super.performClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Each child is measured at the real width but with an unbounded height, so its
            // measuredHeight is its natural content height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val h = child.measuredHeight
            if (h > height) height = h
        }
        // For example, children 120 px and 300 px tall give an EXACTLY 300 spec. With no children,
        // or all heights zero, the incoming spec is passed on unchanged.
        super.onMeasure(widthMeasureSpec, if (height != 0) MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) else heightMeasureSpec)
    }
}
