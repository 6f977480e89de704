/*
 * Shows a recording progress ring with two icons that tell whether the surroundings are quiet or
 * too noisy, driven by calls on RecordingIndicatorUiListener. The constructor inflates the layout,
 * finds the three child views and puts them into an untouched, quiet, zero-progress state through
 * the same listener methods used later. onTouchChanged switches apvProgress between ExamRecording
 * and ExamEmpty and tints the quiet icon. onNoiseLevelChanged animates the icons only while that
 * state is ExamRecording, so it depends on onTouchChanged having set the state first. Noise and
 * touch updates are wrapped in uiAction on apvProgress, while progress updates are applied
 * directly.
 */
package com.torlarel.ui

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.torlarel.api.interfaces.RecordingIndicatorUiListener
import com.torlarel.data.AudioPoint
import com.torlarel.lib.R
import unnamed.ColorUtils
import unnamed.setAnimatedVisibility
import unnamed.uiAction

internal class RecordingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    RecordingIndicatorUiListener {

    lateinit var apvProgress: AudioPointView
    lateinit var ivNoiseNotDetected: ImageView
    lateinit var ivNoiseDetected: ImageView

    init {
        View.inflate(context, R.layout.recording_indicator_view, this)
        ivNoiseNotDetected = findViewById(R.id.ivNoiseOk)
        ivNoiseDetected = findViewById(R.id.ivNoiseDetected)
        apvProgress = findViewById(R.id.apvProgress)
        // Turns the point view into a bare progress ring, with stroke width and background color
        // taken from resources.
        apvProgress.isProgressIndicatorOnly = true
        apvProgress.outlineStrokeWidth = getResources().getDimension(R.dimen.recording_indicator_stroke_width)
        apvProgress.progressBackgroundColor = ContextCompat.getColor(context, R.color.progressIndicatorSecondaryLight)
        ivNoiseNotDetected.visibility = View.VISIBLE
        ivNoiseDetected.visibility = View.INVISIBLE
        // Runs the normal update paths so the first look matches a released, quiet indicator with
        // an empty ring.
        onTouchChanged(false, RecordingIndicatorUiListener.NoiseLevel.NoNoise)
        onProgressChanged(0.0)
    }

    override fun onNoiseLevelChanged(noiseLevel: RecordingIndicatorUiListener.NoiseLevel) {
        apvProgress.uiAction {
            // Only TooNoisy counts as noise; any other level clears the flag.
            apvProgress.isNoiseDetected = noiseLevel == RecordingIndicatorUiListener.NoiseLevel.TooNoisy

            // Outside ExamRecording the icons are set to the quiet state without animation, so
            // noise reports while untouched never show the noisy icon.
            if (apvProgress.state == AudioPoint.AudioPointStates.ExamRecording) {
                if (!apvProgress.isNoiseDetected) {
                    ivNoiseNotDetected.setAnimatedVisibility(true)
                    ivNoiseDetected.setAnimatedVisibility(false)
                } else {
                    ivNoiseNotDetected.setAnimatedVisibility(false)
                    ivNoiseDetected.setAnimatedVisibility(true)
                }
            } else {
                // Stops any view animation on the icons before their visibility is set directly.
                ivNoiseNotDetected.clearAnimation()
                ivNoiseDetected.clearAnimation()
                ivNoiseNotDetected.visibility = View.VISIBLE
                ivNoiseDetected.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Keeps the running progress animation so a later update can cancel it before the value is
     * replaced.
     */
    var animator: ValueAnimator? = null
    override fun onProgressChanged(percentage: Double) {
        // Values up to 1 are applied at once and stop any animation; for example 0.4 sets progress
        // to 0.4 immediately. Larger values are animated from the current progress where
        // setCurrentFraction exists (API 22), and set directly otherwise.
        if (percentage <= 1) {
            animator?.cancel()
            apvProgress.progress = percentage
            return
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            animator?.cancel()
            animator = ValueAnimator.ofFloat(apvProgress.progress.toFloat(), percentage.toFloat()).apply {
                // Skips the first half of the animation, so a move from 0.0 to 2.0 begins at 1.0.
                setCurrentFraction(0.5f)
                start()
                // Each frame copies the animated Float into progress as a Double.
                addUpdateListener { animation ->
                    apvProgress.progress = (animation.animatedValue as Float).toDouble()
                }
            }
        } else {
            apvProgress.progress = percentage
        }
    }

    override fun onTouchChanged(touched: Boolean, noiseLevel: RecordingIndicatorUiListener.NoiseLevel) {
        apvProgress.uiAction {
            apvProgress.isNoiseDetected = noiseLevel == RecordingIndicatorUiListener.NoiseLevel.TooNoisy

            // Icon visibility first follows the noise level alone, whatever the touch state.
            if (!apvProgress.isNoiseDetected) {
                ivNoiseNotDetected.visibility = View.VISIBLE
                ivNoiseDetected.visibility = View.INVISIBLE
            } else {
                ivNoiseNotDetected.visibility = View.INVISIBLE
                ivNoiseDetected.visibility = View.VISIBLE
            }

            // A touch enters recording state and gives the quiet icon the recording tint; a
            // release returns to the empty state with the secondary tint.
            if (touched) {
                apvProgress.state = AudioPoint.AudioPointStates.ExamRecording
                ImageViewCompat.setImageTintList(
                    ivNoiseNotDetected,
                    ColorStateList.valueOf(ColorUtils.getColor(ivNoiseNotDetected.context, R.color.audioPointRecording))
                )
            } else {
                apvProgress.state = AudioPoint.AudioPointStates.ExamEmpty
                ImageViewCompat.setImageTintList(
                    ivNoiseNotDetected,
                    ColorStateList.valueOf(ColorUtils.getColor(ivNoiseNotDetected.context, R.color.progressIndicatorSecondary))
                )
                // These override the noise-based visibility set above, so after a release the
                // noisy icon is hidden at any noise level.
                ivNoiseNotDetected.visibility = View.VISIBLE
                ivNoiseDetected.visibility = View.INVISIBLE
            }
        }
    }
}
