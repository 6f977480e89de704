/*
 * Draws one circular audio point whose look depends on a state enum, a pulsing selection alpha, a
 * recording progress arc and an optional numeric label. Every public property setter stores its
 * value and calls invalidate, so the next onDraw shows it; isSelectedPoint also starts or stops an
 * endless ValueAnimator that writes alphaValue. onDraw derives a ring radius and a drawable inset
 * from the view width, then per state draws a tinted drawable, a border circle or a progress arc,
 * and each drawn branch ends with drawPointLabel centring pointId. Drawables and colors are
 * resolved lazily on first use, and init can set the state and selection from XML attributes.
 */
package com.torlarel.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.torlarel.data.AudioPoint
import com.torlarel.data.AudioPoint.AudioPointStates
import com.torlarel.lib.R

class AudioPointView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context,
    attrs,
    defStyleAttr,
) {
    /**
     * Shared by every stroked shape in onDraw; color, style and width are overwritten per branch,
     * so each branch sets what it needs before drawing.
     */
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Reused on every draw and filled with the square of side 2 * radius centred in the view,
     * which bounds the progress arc.
     */
    private val arcBounds: RectF = RectF(0f, 0f, 0f, 0f)

    var audioPoint: AudioPoint = AudioPoint()
    /**
     * Only read in the ExamRecording branch, where it swaps the fill tint, the track color and the
     * arc color for the noise colors.
     */
    var isNoiseDetected: Boolean = false
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Picks the branch in onDraw; a value with no branch there draws nothing.
     */
    var state: AudioPointStates = AudioPointStates.ExamEmpty
        /**
         * Set the state enum of this audio point. Changing this triggers invalidate() which results in
         * a icon change if needed.
         */
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Fraction of a full turn: the arc sweeps progress * 360 degrees, so 0.25 draws a quarter
     * ring. Only the ExamRecording branch reads it.
     */
    var progress: Double = 0.0
        set(value) {
            field = value
            invalidate()
        }
    /**
     * When null, onDraw uses 8% of the width, e.g. 8 px for a 100 px view.
     */
    var outlineStrokeWidth: Float? = null
        set(value) {
            field = value
            invalidate()
        }
    /**
     * When non-null, a full circle in this color is drawn under the progress arc as a track; when
     * null, no track is drawn.
     */
    var progressBackgroundColor: Int? = null
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Text of the centred label; null makes drawPointLabel draw nothing.
     */
    var pointId: Int? = null
        set(value) {
            field = value
            invalidate()
        }
    /**
     * When true, every state except ExamRecording returns before drawing, ExamRecording skips its
     * fill drawable, and progressOffset becomes 0.
     */
    var isProgressIndicatorOnly: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Selecting replaces any running animator with one that swings alphaValue from 0 to 255 and
     * back over 500 ms each way, forever; deselecting stops it and restores full alpha. The update
     * listener does not invalidate, so the pulse only shows where onDraw keeps requesting frames,
     * which is the ExamEmpty branch.
     */
    var isSelectedPoint: Boolean = false
        set(value) {
            field = value
            if (value) {
                animator?.cancel()
                animator = ValueAnimator.ofInt(0, 255).apply {
                    duration = 500
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                    interpolator = AccelerateDecelerateInterpolator()
                    addUpdateListener { animator ->
                        alphaValue = animator.animatedValue as Int
                    }
                }
                animator?.start()
            } else {
                animator?.cancel()
                animator = null
                alphaValue = 255
            }
            invalidate()
        }

    /**
     * Starts at 0 and is read only for the selected drawable in the ExamEmpty branch.
     */
    private var alphaValue: Int = 0
    private var animator: ValueAnimator? = null

    /**
     * Resolved on first access rather than at construction; onDraw force-unwraps these, so a
     * drawable that fails to load throws there.
     */
    private val emptySelectedDrawable: Drawable? by lazy { AppCompatResources.getDrawable(context, R.drawable.ic_circle_active) }
    private val emptyNotSelectedDrawable: Drawable? by lazy { AppCompatResources.getDrawable(context, R.drawable.ic_circle) }
    private val recordingDrawable: Drawable? by lazy { AppCompatResources.getDrawable(context, R.drawable.ic_circle_active) }
    private val recordedOkDrawable: Drawable? by lazy { AppCompatResources.getDrawable(context, R.drawable.ic_circle_active) }
    private val recordedWrongDrawable: Drawable? by lazy { AppCompatResources.getDrawable(context, R.drawable.ic_circle_active) }
    private val resultAlertDrawable: Drawable? by lazy { AppCompatResources.getDrawable(context, R.drawable.ic_circle_active) }
    private val recordedWrongNotSelectedDrawable: Drawable? by lazy { AppCompatResources.getDrawable(context, R.drawable.ic_point_no_rr_or_noise) }

    /**
     * Resolved on first access; colorNoise and colorAlert2 come from the same color resource.
     */
    private val colorWhite by lazy { ContextCompat.getColor(context, R.color.white) }
    private val colorDisabled by lazy { ContextCompat.getColor(context, R.color.audioPointDisabled) }
    private val colorNoise by lazy { ContextCompat.getColor(context, R.color.red) }
    private val colorDisabledNoise by lazy { ContextCompat.getColor(context, R.color.redSemiTransparent) }
    private val colorEnabled by lazy { ContextCompat.getColor(context, R.color.audioPointEmpty) }
    private val colorTransparent by lazy { ContextCompat.getColor(context, android.R.color.transparent) }
    private val colorWrong by lazy { ContextCompat.getColor(context, R.color.audioPointRecordedWrong) }
    private val colorAlert0 by lazy { ContextCompat.getColor(context, R.color.green) }
    private val colorAlert1 by lazy { ContextCompat.getColor(context, R.color.orange) }
    private val colorAlert2 by lazy { ContextCompat.getColor(context, R.color.red) }
    private val colorGray by lazy { ContextCompat.getColor(context, R.color.gray) }

    /**
     * Scratch Rect for drawPointLabel, first holding the canvas clip and then overwritten with the
     * text bounds.
     */
    private val clipBounds: Rect = Rect()

    /**
     * onDetachedFromWindow only cancels the animator and keeps the object, so a point still
     * selected resumes pulsing when reattached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isSelectedPoint) animator?.start()
    }

    /**
     * Cancelled before super so the endless animator stops updating once the view leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * The XML state integer is mapped to the enum by ordinal; an integer with no matching ordinal
     * makes the !! throw. isSelectedPoint is read only when the state attribute is present.
     */
    init {
        state = AudioPointStates.ExamEmpty
        context.theme.obtainStyledAttributes(attrs, R.styleable.AudioPointView, 0, 0).apply {
            if (hasValue(R.styleable.AudioPointView_state)) {
                state = AudioPointStates.values().associateBy(AudioPointStates::ordinal)[getInt(R.styleable.AudioPointView_state, 0)]!!
                isSelectedPoint = getBoolean(R.styleable.AudioPointView_isSelectedPoint, false)
            }
            recycle()
        }
        // Needed so the framework calls onDraw for this View.
        setWillNotDraw(false)
    }

    /**
     * Draw the circle or recording state.
     *
     * @param canvas The canvas we should draw on.
     */
    override fun onDraw(canvas: Canvas) {
        // All sizes derive from width. Example: width 100 with the default stroke gives
        // strokeWidth 8, radius 42 and progressOffset (50 - 8) / 2 = 21, so drawables are inset by
        // 42 - 21 = 21 px and span 21..79.
        val centerX = width / 2f
        val centerY = height / 2f
        val strokeWidth = outlineStrokeWidth ?: width * 0.08f
        val progressOffset = if (isProgressIndicatorOnly) {
            0f
        } else {
            (width / 2f - strokeWidth) / 2f
        }
        val radius = (width / 2f) - strokeWidth
        arcBounds.set(
            centerX - radius,
            centerY - radius,
            centerX + radius,
            centerY + radius,
        )
        // Every drawable is mutated before its tint, alpha or bounds change, so those changes stay
        // on this instance and do not reach other users of the same resource.
        when (state) {
            AudioPointStates.ExamEmpty -> {
                if (isProgressIndicatorOnly) return
                // The plain circle is drawn first and the selected drawable on top with the
                // pulsing alpha, so as alpha falls towards 0 the plain circle shows through.
                val drawable = if (isSelectedPoint) emptySelectedDrawable!!.mutate() else emptyNotSelectedDrawable!!.mutate()
                val notSelectedDrawable = emptyNotSelectedDrawable!!.mutate()

                drawable.setBounds((radius - progressOffset).toInt(), (radius - progressOffset).toInt(), width - (radius - progressOffset).toInt(), height - (radius - progressOffset).toInt())
                notSelectedDrawable.setBounds((radius - progressOffset).toInt(), (radius - progressOffset).toInt(), width - (radius - progressOffset).toInt(), height - (radius - progressOffset).toInt())
                drawable.setTint(colorEnabled)
                notSelectedDrawable.setTint(colorEnabled)
                if(isSelectedPoint) drawable.alpha = alphaValue else drawable.alpha = 255

                canvas.save()
                notSelectedDrawable.draw(canvas)
                drawable.draw(canvas)
                drawPointLabel(canvas, if (isSelectedPoint) colorWhite else colorEnabled)
                canvas.restore()
                // Requests another frame while selected; this redraw loop is what makes the
                // animator's alpha changes visible.
                if (isSelectedPoint)
                    postInvalidate()
            }
            // The fill drawable is skipped in progress-only mode, but the track, arc and label are
            // still drawn.
            AudioPointStates.ExamRecording -> {
                if (!isProgressIndicatorOnly) {
                    val drawable = recordingDrawable!!.mutate()
                    drawable.setBounds((radius - progressOffset).toInt(), (radius - progressOffset).toInt(), width - (radius - progressOffset).toInt(), height - (radius - progressOffset).toInt())
                    drawable.setTint(if (isNoiseDetected) colorNoise else colorEnabled)
                    drawable.draw(canvas)
                }

                /* Draw progress line. */
                paint.color = if (isNoiseDetected) colorDisabledNoise else colorDisabled
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = strokeWidth
                if (progressBackgroundColor != null) {
                    paint.color = progressBackgroundColor!!
                    canvas.drawCircle(centerX, centerY, radius, paint)
                }
                paint.color = if (isNoiseDetected) colorNoise else colorEnabled
                paint.strokeCap = Paint.Cap.ROUND

                // Starts at -90 degrees, the top of the circle, and sweeps clockwise; progress 0.5
                // sweeps 180 degrees to the bottom.
                canvas.drawArc(arcBounds, -90f, (progress * 360).toFloat(), false, paint)
                drawPointLabel(canvas, colorWhite)
            }
            AudioPointStates.ExamRecordedOk -> {
                if (isProgressIndicatorOnly) return
                val drawable = recordedOkDrawable!!.mutate()
                drawable.setBounds((radius - progressOffset).toInt(), (radius - progressOffset).toInt(), width - (radius - progressOffset).toInt(), height - (radius - progressOffset).toInt())
                drawable.setTint(colorEnabled)

                canvas.save()
                drawable.draw(canvas)

                /* Draw border */
                paint.color = colorEnabled
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = strokeWidth
                // The border is centred on radius, so its outer edge sits at radius + strokeWidth
                // / 2, e.g. 42 + 4 = 46 px, inside the 50 px half-width.
                canvas.drawCircle(centerX, centerY, radius, paint)
                drawPointLabel(canvas, colorWhite)
                canvas.restore()
            }
            AudioPointStates.ExamRecordedWrong -> {
                if (isProgressIndicatorOnly) return
                val drawable = recordedWrongDrawable!!.mutate()
                drawable.setBounds((radius - progressOffset).toInt(), (radius - progressOffset).toInt(), width - (radius - progressOffset).toInt(), height - (radius - progressOffset).toInt())
                drawable.setTint(colorWrong)

                canvas.save()
                drawable.draw(canvas)

                /* Draw border */
                paint.color = colorWrong
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = strokeWidth
                canvas.drawCircle(centerX, centerY, radius, paint)
                drawPointLabel(canvas, colorWhite)
                canvas.restore()
            }
            AudioPointStates.ResultAlert0, AudioPointStates.ResultAlert1, AudioPointStates.ResultAlert2 -> {
                if (isProgressIndicatorOnly) return
                // The three alert levels share one drawable and differ only in tint, using the
                // green, orange and red color resources.
                val drawable = resultAlertDrawable!!.mutate()
                drawable.setBounds((radius - progressOffset).toInt(), (radius - progressOffset).toInt(), width - (radius - progressOffset).toInt(), height - (radius - progressOffset).toInt())
                val color = when (state) {
                    AudioPointStates.ResultAlert0 -> colorAlert0
                    AudioPointStates.ResultAlert1 -> colorAlert1
                    AudioPointStates.ResultAlert2 -> colorAlert2
                    AudioPointStates.ResultNotRecorded -> colorGray
                    else -> colorTransparent
                }
                drawable.setTint(color)

                canvas.save()
                drawable.draw(canvas)
                drawPointLabel(canvas, if (isSelectedPoint) colorWhite else colorEnabled)
                canvas.restore()
            }
            // Reuses the plain circle drawable, tinted with the same color as the highest alert
            // level.
            AudioPointStates.ResultNotRecorded -> {
                if (isProgressIndicatorOnly) return
                val drawable = emptyNotSelectedDrawable?.mutate()
                drawable!!.setBounds((radius - progressOffset).toInt(), (radius - progressOffset).toInt(), width - (radius - progressOffset).toInt(), height - (radius - progressOffset).toInt())
                drawable.setTint(colorAlert2)

                canvas.save()
                drawable.draw(canvas)
                drawPointLabel(canvas, if (isSelectedPoint) colorWhite else colorEnabled)
                canvas.restore()
            }
            // Both states draw their own drawable with no tint applied.
            AudioPointStates.ResultNoRR, AudioPointStates.ResultNoise -> {
                if (isProgressIndicatorOnly) return
                val drawable = recordedWrongNotSelectedDrawable?.mutate()
                drawable!!.setBounds((radius - progressOffset).toInt(), (radius - progressOffset).toInt(), width - (radius - progressOffset).toInt(), height - (radius - progressOffset).toInt())

                canvas.save()
                drawable.draw(canvas)
                drawPointLabel(canvas, if (isSelectedPoint) colorWhite else colorEnabled)
                canvas.restore()
            }
            else -> {}
        }
    }

    /**
     * Draws pointId centred in the canvas clip. A new Paint is built per call; textSize is 16
     * scaled by density, e.g. 32 px at density 2.
     */
    private fun drawPointLabel(canvas: Canvas, color: Int) {
        if (pointId == null) return

        val p = Paint(
            Paint.ANTI_ALIAS_FLAG or
                    Paint.LINEAR_TEXT_FLAG,
        )
        p.color = color
        p.textSize = 16 * resources.displayMetrics.density
        p.style = Paint.Style.FILL_AND_STROKE

        val text = "$pointId"

        val bounds = clipBounds
        // Gives the area to centre in, which is the whole view unless a clip is active.
        canvas.getClipBounds(bounds)
        val cHeight = bounds.height()
        val cWidth = bounds.width()
        p.textAlign = Paint.Align.LEFT
        // getTextBounds overwrites the scratch Rect with the glyph box measured from the baseline
        // origin, so top is negative and left is the side bearing.
        p.getTextBounds(text, 0, text.length, clipBounds)
        val x = cWidth / 2f - clipBounds.width() / 2f - clipBounds.left
        // Puts the baseline so the glyph box is centred vertically: with cHeight 100 and text
        // bounds top -22, bottom 0, y = 50 + 11 - 0 = 61, so the box spans 39..61 around 50.
        val y = cHeight / 2f + clipBounds.height() / 2f - clipBounds.bottom
        canvas.drawText(text, x, y, p)
    }
}
