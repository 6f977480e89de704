/*
 * Shows a lungs examination outcome by mapping its uiState to which of two icons is visible and,
 * when the status icon is shown, what colour it is tinted.
 */
package com.torlarel.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.torlarel.examination.LungsExaminationResult
import com.torlarel.lib.R

class LungsSummaryResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                             defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // Inflates lungs_summary_result_view into this view, so the icon lookups below find its
        // children.
        inflate(context, R.layout.lungs_summary_result_view, this)
    }

    fun showExaminationResult(result: LungsExaminationResult) {
        // Every branch sets the visibility of both icons, so the view reflects the latest result
        // whatever was shown before. The tint changes only in the branches that show the status
        // icon.
        when (result.uiState) {
            LungsExaminationResult.UiStates.NotConfident -> {
                // NotConfident shows the error icon alone, and the hidden status icon keeps
                // whatever tint it had.
                findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.GONE
                findViewById<ImageView>(R.id.ivStatusIconError).visibility = View.VISIBLE
            }
            LungsExaminationResult.UiStates.NoAlarm -> {
                findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusIconError).visibility = View.GONE
                // The tint follows severity: NoAlarm is green, MediumAlarm orange and
                // ImportantAlarm red.
                @ColorInt val color: Int = ContextCompat.getColor(context, R.color.green)
                ImageViewCompat.setImageTintList(findViewById(R.id.ivStatusIcon),
                    ColorStateList.valueOf(color))
            }
            LungsExaminationResult.UiStates.MediumAlarm -> {
                findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusIconError).visibility = View.GONE
                @ColorInt val color: Int = ContextCompat.getColor(context, R.color.orange)
                ImageViewCompat.setImageTintList(findViewById(R.id.ivStatusIcon),
                    ColorStateList.valueOf(color))
            }
            LungsExaminationResult.UiStates.ImportantAlarm -> {
                findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusIconError).visibility = View.GONE
                @ColorInt val color: Int = ContextCompat.getColor(context, R.color.red)
                ImageViewCompat.setImageTintList(findViewById(R.id.ivStatusIcon),
                    ColorStateList.valueOf(color))
            }
            else -> {
                findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.GONE
                findViewById<ImageView>(R.id.ivStatusIconError).visibility = View.GONE
            }
        }
    }
}
