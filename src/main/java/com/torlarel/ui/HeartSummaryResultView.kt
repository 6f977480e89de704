/*
 * Shows a heart examination outcome as one of two icons: a status icon tinted by alarm, or an
 * error icon.
 */
package com.torlarel.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.torlarel.examination.HeartExaminationResult
import com.torlarel.lib.R

class HeartSummaryResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                             defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Inflates into this view itself, so the icon ids below are found among its own children.
     */
    init {
        inflate(context, R.layout.heart_summary_result_view, this)
    }

    fun showExaminationResult(result: HeartExaminationResult) {
        // Confidence is checked first, so an unconfident result shows only the error icon whatever
        // its alarm value, and the hidden status icon keeps its earlier tint.
        if (!result.confident){
            findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.GONE
            findViewById<ImageView>(R.id.ivStatusIconError).visibility = View.VISIBLE
        }
        else if (result.alarm == HeartExaminationResult.HeartExaminationAlarms.Alarm) {
            findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivStatusIconError).visibility = View.GONE
            ImageViewCompat.setImageTintList(findViewById(R.id.ivStatusIcon),
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red)))
        } else {
            findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivStatusIconError).visibility = View.GONE
            ImageViewCompat.setImageTintList(findViewById(R.id.ivStatusIcon),
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green)))
        }
    }
}
