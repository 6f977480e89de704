package com.torlarel.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.torlarel.api.LungsAuscultationModes
import com.torlarel.api.interfaces.LungsExaminationController
import com.torlarel.api.interfaces.LungsExaminationUiListener
import com.torlarel.api.interfaces.RecordingIndicatorUiListener
import com.torlarel.data.AudioPoint
import com.torlarel.examination.PatientInfo
import com.torlarel.lib.R
import unnamed.LungsExaminationFlowController
import unnamed.Logger
import unnamed.uiAction

/**
 * Lungs examination view
 *
 * Shows the body pager with audio points, or the recording indicator in the Pro auscultation mode
 *
 * [context] Current activity context
 * [attrs] View custom attributes, if any
 * [defStyleAttr] if non-zero, style to use to customize the view, if any
 */
class LungsExaminationView  @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
        LungsExaminationUiListener {

    /**
     * Tag for LogCat logs
     */
    companion object {
        /**
         * Class.toString() yields "class " followed by the fully qualified name, so log lines
         * carry that prefix.
         */
        val TAG = LungsExaminationView::class.java.toString()
    }

    /**
     * Instance of the examination controller to which this view is linked
     */
    var lungsExaminationController: LungsExaminationController? = null

    /**
     * Adapter of the body pager, stored when the pager adapter is refreshed
     */
    private
    /**
     * Assigned only in refreshPagerAdapter, which scrollToFront and scrollToBack call. Reading it
     * earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bodyPagerAdapter: LungsExaminationView.BodyPagerAdapter

    /**
     * Page change listener currently added to the body pager, if any
     */
    private var pageChangeListener: OnPageChangeListener? = null

    /**
     * Indicates that the examination is waiting for new data
     *
     * If true the waiting indicator is shown, hidden otherwise
     */
    override var isWaitingForData = false
            set(value) {
                field = value

                if (value) {
                    runOnUiThread {
                        findViewById<ProgressBar>(R.id.pbWaiting).visibility = View.VISIBLE
                    }
                } else {
                    runOnUiThread {
                        findViewById<ProgressBar>(R.id.pbWaiting).visibility = View.INVISIBLE
                    }
                }
            }

    /**
     * List of registered audio points
     */
    private
    /**
     * The adapter receives this same list, so points added after ageGroup is set are still seen
     * when pages are bound. Positions matter: bindAudioPoint reads entries by index.
     */
    val registeredAudioPoints = ArrayList<AudioPoint>()

    /**
     * Indicates that the "front" of the chest is visible
     *
     * If true, only the body front will be visible in the body pager component
     * If false the back will show
     */
    override var isFrontVisible = true
        set(value) {
            field = value
            if (value)
                // Passes false so that setting this property never calls changedBodySide on the
                // controller.
                scrollToFront(false)
            else
                scrollToBack(false)
        }

    /**
     * The examination mode set on this view
     *
     * [LungsAuscultationModes] If set to Simple/Extended, will show the simple layout of the main examination view.
     * If set to Pro, will show recording indicator view instead
     */
    override var auscultationMode = LungsAuscultationModes.Simple
        set(value) {
            Logger.DebugLog.log(TAG, "Setting mode to: $value")
            field = value

            // Default property values do not run this setter, so until it is first assigned the
            // visibilities come from the inflated layout.
            if (auscultationMode == LungsAuscultationModes.Pro) {
                findViewById<RecordingIndicatorView>(R.id.rivProExamPoint).visibility = View.VISIBLE
                findViewById<BodyViewPager>(R.id.vpBody).visibility = View.GONE
            } else {
                findViewById<RecordingIndicatorView>(R.id.rivProExamPoint).visibility = View.GONE
                findViewById<BodyViewPager>(R.id.vpBody).visibility = View.VISIBLE
            }
        }

    /**
     * Selected age group for the body view to be set to
     *
     * Used only in auscultation modes different than Pro
     */
    override var ageGroup = PatientInfo.AgeGroups.Baby
        set(value) {
            field = value
            // Pro mode has no body pager, so only the field is stored. Set the mode before the age
            // group, or no adapter is built.
            if (auscultationMode == LungsAuscultationModes.Pro) return

            runOnUiThread {
                Logger.DebugLog.log(TAG, "Setting age group: $value")

                // This local shadows the bodyPagerAdapter field; the field is updated later, when
                // scrollToFront or scrollToBack calls refreshPagerAdapter. The new adapter takes
                // its point selection state from userActionsEnabled.
                val bodyPagerAdapter = BodyPagerAdapter(context,
                        value,
                        lungsExaminationController,
                        auscultationMode,
                        registeredAudioPoints)
                bodyPagerAdapter.enableUserActions(userActionsEnabled)

                findViewById<BodyViewPager>(R.id.vpBody).adapter = bodyPagerAdapter

                // With getCount() of 6 this is 3, an odd page and therefore a back view.
                val middlePage = bodyPagerAdapter.count / 2

                // Start at the middle page
                findViewById<BodyViewPager>(R.id.vpBody).setCurrentItem(middlePage, false)

                // Jump back to the middle page when the pager was scrolled too far from it
                pageChangeListener?.let { findViewById<BodyViewPager>(R.id.vpBody).removeOnPageChangeListener(it) }
                findViewById<BodyViewPager>(R.id.vpBody).addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                        if (state == ViewPager.SCROLL_STATE_IDLE)
                            // With middlePage 3, pages 2, 3 and 4 are kept when scrolling
                            // stops, and pages 0, 1 and 5 jump to page 3. Jumping to page 3 always
                            // lands on a back view, including from page 0, which is a front view.
                            if (findViewById<BodyViewPager>(R.id.vpBody).currentItem > middlePage - 2 &&
                                    findViewById<BodyViewPager>(R.id.vpBody).currentItem < middlePage + 2) { /* nic nie rób */ } else
                                findViewById<BodyViewPager>(R.id.vpBody).setCurrentItem(middlePage, false)
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        if (position % 2 == 0)
                            // Even pages are front views and odd pages are back views, matching
                            // instantiateItem. The post delays the controller call until after
                            // this pager callback has returned.
                            post { lungsExaminationController?.changedBodySide(true) }
                        else
                            post { lungsExaminationController?.changedBodySide(false) }

                        // bindAudioPoint replaces the point's callbacks, so only the last view
                        // bound to a point receives its updates. Rebinding the selected page makes
                        // that page's dots the ones that update.
                        bodyPagerAdapter.refreshAudioPoints(position)
                    }
                }.also { pageChangeListener = it })

                // Falls back to 0 when no point is selected, so the front is shown.
                val selectedPoint = registeredAudioPoints.firstOrNull { it.isSelectedPoint }?.pointId ?: 0

                // Relies on front points having the lowest ids. With 2 front points, ids 0 and 1
                // show the front and id 2 and above show the back.
                val pointsOnFront =
                        LungsExaminationFlowController.getPointLayout(value, auscultationMode)
                                .count{ it.isFront }

                if (selectedPoint < pointsOnFront)
                    scrollToFront(false)
                else
                    scrollToBack(false)
            }
        }

    /**
     * Enables or disables user interaction with the body pager
     *
     * Used only in auscultation modes different than Pro
     */
    override var userActionsEnabled = true
        set(value) {
            field = value
            if (auscultationMode == LungsAuscultationModes.Pro) return

            // Applies to the adapter currently attached to the pager, if there is one yet.
            (findViewById<BodyViewPager>(R.id.vpBody).adapter as? BodyPagerAdapter)?.enableUserActions(value)
            findViewById<BodyViewPager>(R.id.vpBody).swipeEnabled = value
        }

    /**
     * Binds the audio point of the Pro mode to the recording indicator view
     */
    private
    fun setProAudioPoint(value: AudioPoint?) {
        // A null point is ignored, and the indicator keeps whatever callbacks it was last given.
        if (value == null) {
            return
        }
        val indicatorListener: RecordingIndicatorUiListener = findViewById<RecordingIndicatorView>(R.id.rivProExamPoint)

        // Shared by the three callbacks below, so a touch/state change re-sends the last noise
        // level reported instead of resetting it.
        var noiseTooHigh = false

        // Overwrites any state callback already set on this point.
        value.onStateChanged = {newValue: AudioPoint.AudioPointStates ->
            findViewById<RecordingIndicatorView>(R.id.rivProExamPoint).uiAction {
                indicatorListener.onTouchChanged(newValue == AudioPoint.AudioPointStates.ExamRecording,
                        if (noiseTooHigh) RecordingIndicatorUiListener.NoiseLevel.TooNoisy else RecordingIndicatorUiListener.NoiseLevel.NoNoise
                )
            }
        }

        value.onProgressChanged = {r ->
            findViewById<RecordingIndicatorView>(R.id.rivProExamPoint).uiAction {
                indicatorListener.onProgressChanged(r)
            }
        }

        value.onNoiseChanged = {r ->
            noiseTooHigh = r
            findViewById<RecordingIndicatorView>(R.id.rivProExamPoint).uiAction {
                indicatorListener.onNoiseLevelChanged(if (noiseTooHigh) RecordingIndicatorUiListener.NoiseLevel.TooNoisy else RecordingIndicatorUiListener.NoiseLevel.NoNoise)
            }
        }
    }



    /**
     * Pager adapter for the main body view, showing the body and audio points
     */
    class BodyPagerAdapter(val context: Context,
                           val ageGroup: PatientInfo.AgeGroups,
                           val callback: LungsExaminationController?,
                           val auscultationMode: LungsAuscultationModes,
                           val registeredAudioPoints: List<AudioPoint>) : PagerAdapter() {
        /**
         * Interaction enabled status
         */
        private
        /**
         * Read when a point is clicked, not when it is bound, so toggling it affects dots that are
         * already bound.
         */
        var enabled = true

        /**
         * Enables or disables selecting audio points by clicking them
         *
         * [enabled] True enables selecting, otherwise disables it
         */
        fun enableUserActions(enabled: Boolean) {
            this.enabled = enabled
        }

        private
        val pageViews: MutableMap<Int, View> = mutableMapOf()

        /**
         * Binds audio point icons and their data to viewed body views
         *
         * [pointView] Pointview displayed in the current body view, with appropriate view id set
         * [audioPointIndex] Index of the audio point related to this pointView in the registered points
         * [enabled] If false the pointView is hidden and no audio point is bound
         */
        private
        /**
         * audioPointIndex indexes registeredAudioPoints and can differ from the dot's id. A
         * disabled dot is hidden before the list is read, so its index may lie past the end of the
         * list.
         */
        fun bindAudioPoint(pointView: AudioPointView,
                           audioPointIndex: Int,
                           enabled: Boolean = true) {
            if (!enabled) {
                pointView.visibility = View.GONE
                return
            } else {
                pointView.visibility = View.VISIBLE
            }

            // Throws IndexOutOfBoundsException if fewer points are registered than the page needs.
            // Extended mode needs 12. Simple mode needs 6, or 8 for Adult.
            val audioPointValue = registeredAudioPoints[audioPointIndex]

            // Set initial point values
            pointView.audioPoint = audioPointValue
            pointView.state = audioPointValue.state
            pointView.isSelectedPoint = audioPointValue.isSelectedPoint

            // If any of the audio point state change, update matching data in this view
            audioPointValue.onSelectedChanged = { selected: Boolean ->
                pointView.uiAction {
                    pointView.isSelectedPoint = selected
                }
            }
            audioPointValue.onStateChanged = {newState: AudioPoint.AudioPointStates ->
                pointView.uiAction {
                    pointView.state = newState
                }
            }
            audioPointValue.onProgressChanged = {progress ->
                pointView.uiAction {
                    pointView.progress = progress
                }
            }

            audioPointValue.onNoiseChanged = {noiseDetected ->
                pointView.uiAction {
                    pointView.isNoiseDetected = noiseDetected
                }
            }

            // Set base position of this audio point on the body
            val l = pointView.layoutParams as ConstraintLayout.LayoutParams
            // ConstraintLayout biases are fractions from 0 to 1 of the space between the dot's
            // constraints, so appCoordinates are relative positions, not pixels.
            l.horizontalBias = audioPointValue.uiInfo.appCoordinates.x
            l.verticalBias = audioPointValue.uiInfo.appCoordinates.y

            // Bind onclick listener with a controller
            pointView.setOnClickListener {
                pointView.uiAction {
                    // Checked on the UI thread at click time, so a disable that arrives between
                    // binding and the click still blocks selection.
                    if (!this@BodyPagerAdapter.enabled) return@uiAction

                    // Sends the registered-point index, not the dot id; in Simple mode tapping
                    // dot4 selects point 2.
                    callback?.selectLungsAudioPoint(audioPointIndex)
                }
            }
        }

        /**
         * Binds the RIGHT page to the layout based on supplied page index
         *
         * [front] If true front of the chest is supplied, otherwise the back
         * [pageViewContainer] View showing the supplied body part, either front or back
         */
        private
        /**
         * Any mode other than Extended, Pro included, uses the Simple layout.
         */
        fun bindPage(front: Boolean, pageViewContainer: View) {
            if (auscultationMode == LungsAuscultationModes.Extended) {
                applyExtendedLayout(front, pageViewContainer)
            } else {
                applySimpleLayout(front, pageViewContainer)
            }
        }

        /**
         * Applies body and point layout for the Extended auscultation mode
         */
        private
        fun applyExtendedLayout(front: Boolean, bodyPageContainer: View) {
            // Extended mode maps each dot to the point with the same index: dot0 to dot3 on the
            // front, dot4 to dot11 on the back.
            when (ageGroup) {
                PatientInfo.AgeGroups.Baby -> {
                    if (front) {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyFront)
                                .setImageResource(R.drawable.niemowle)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot0), 0, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot1), 1, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot2), 2, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot3), 3, true)
                    } else {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyBack)
                                .setImageResource(R.drawable.niemowle_tyl)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot4), 4, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot5), 5, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot6), 6, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot7), 7, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot8), 8, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot9), 9, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot10), 10, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot11), 11, true)
                    }
                }
                PatientInfo.AgeGroups.Preschooler -> {
                    if (front) {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyFront)
                                .setImageResource(R.drawable.przedszkolak)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot0), 0, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot1), 1, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot2), 2, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot3), 3, true)
                    } else {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyBack)
                                .setImageResource(R.drawable.przedszkolak_tyl)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot4), 4, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot5), 5, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot6), 6, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot7), 7, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot8), 8, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot9), 9, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot10), 10, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot11), 11, true)
                    }
                }
                PatientInfo.AgeGroups.Teenager -> {
                    if (front) {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyFront)
                                .setImageResource(R.drawable.nastolatek)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot0), 0, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot1), 1, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot2), 2, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot3), 3, true)
                    } else {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyBack)
                                .setImageResource(R.drawable.nastolatek_tyl)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot4), 4, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot5), 5, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot6), 6, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot7), 7, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot8), 8, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot9), 9, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot10), 10, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot11), 11, true)
                    }
                }
                PatientInfo.AgeGroups.Adult -> {
                    if (front) {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyFront)
                                .setImageResource(R.drawable.dorosly)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot0), 0, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot1), 1, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot2), 2, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot3), 3, true)
                    } else {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyBack)
                                .setImageResource(R.drawable.dorosly_tyl)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot4), 4, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot5), 5, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot6), 6, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot7), 7, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot8), 8, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot9), 9, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot10), 10, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot11), 11, true)
                    }
                }
            }
        }

        /**
         * Applies body and point layout for the Simple auscultation mode
         */
        private
        fun applySimpleLayout(front: Boolean, bodyPageContainer: View) {
            // In Simple mode front dots 2 and 3 are hidden, so the back dots move down by two
            // indexes: dot4 shows point 2 and dot7 shows point 5. Only Adult also shows dot8 and
            // dot9, as points 6 and 7.
            when (ageGroup) {
                PatientInfo.AgeGroups.Baby -> {
                    if (front) {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyFront)
                                .setImageResource(R.drawable.niemowle)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot0), 0, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot1), 1, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot2), 2, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot3), 3, false)
                    } else {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyBack)
                                .setImageResource(R.drawable.niemowle_tyl)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot4), 2, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot5), 3, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot6), 4, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot7), 5, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot8), 6, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot9), 7, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot10), 8, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot11), 9, false)
                    }
                }
                PatientInfo.AgeGroups.Preschooler -> {
                    if (front) {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyFront)
                                .setImageResource(R.drawable.przedszkolak)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot0), 0, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot1), 1, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot2), 2, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot3), 3, false)
                    } else {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyBack)
                                .setImageResource(R.drawable.przedszkolak_tyl)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot4), 2, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot5), 3, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot6), 4, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot7), 5, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot8), 6, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot9), 7, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot10), 8, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot11), 9, false)
                    }
                }
                PatientInfo.AgeGroups.Teenager -> {
                    if (front) {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyFront)
                                .setImageResource(R.drawable.nastolatek)

                        // Scale down front points
                        bodyPageContainer.findViewById<AudioPointView>(R.id.dot0).apply {
                            bindAudioPoint(this, 0, true)

                            (layoutParams as ConstraintLayout.LayoutParams).apply {
                                // Constraining to the teenager bounding box makes the biases set
                                // in bindAudioPoint relative to that box instead of the whole
                                // page.
                                this.leftToLeft = R.id.vFrontBoundingBoxTeenager
                                this.rightToRight = R.id.vFrontBoundingBoxTeenager
                                this.topToTop = R.id.vFrontBoundingBoxTeenager
                                this.bottomToBottom = R.id.vFrontBoundingBoxTeenager
                            }
                        }
                        bodyPageContainer.findViewById<AudioPointView>(R.id.dot1).apply {
                            bindAudioPoint(this, 1, true)

                            (layoutParams as ConstraintLayout.LayoutParams).apply {
                                this.leftToLeft = R.id.vFrontBoundingBoxTeenager
                                this.rightToRight = R.id.vFrontBoundingBoxTeenager
                                this.topToTop = R.id.vFrontBoundingBoxTeenager
                                this.bottomToBottom = R.id.vFrontBoundingBoxTeenager
                            }
                        }
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot2), 2, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot3), 3, false)
                    } else {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyBack)
                                .setImageResource(R.drawable.nastolatek_tyl)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot4), 2, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot5), 3, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot6), 4, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot7), 5, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot8), 6, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot9), 7, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot10), 8, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot11), 9, false)
                    }
                }
                PatientInfo.AgeGroups.Adult -> {
                    if (front) {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyFront)
                                .setImageResource(R.drawable.dorosly)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot0), 0, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot1), 1, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot2), 2, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot3), 3, false)
                    } else {
                        bodyPageContainer.findViewById<ImageView>(R.id.ivBodyBack)
                                .setImageResource(R.drawable.dorosly_tyl)

                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot4), 2, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot5), 3, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot6), 4, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot7), 5, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot8), 6, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot9), 7, true)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot10), 8, false)
                        bindAudioPoint(bodyPageContainer.findViewById(R.id.dot11), 9, false)
                    }
                }
            }
        }

        override fun getCount(): Int {
            // Fixed at 6 so there are pages on both sides of the middle. scrollToFront and
            // scrollToBack use count/2 - 1 = 2 and count/2 = 3.
            return 6
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as the key object.
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val pageView: View

            // Check whether chest front or back should be shown
            if (position % 2 == 0) { // Show chest front
                pageView = LayoutInflater.from(context)
                        .inflate(R.layout.body_front, container, false)
            } else { // Show chest back
                pageView = LayoutInflater.from(context)
                        .inflate(R.layout.body_back, container, false)
            }

            // Binds on every inflate, so a page recreated after destroyItem gets its dots and
            // callbacks again.
            bindPage(position % 2 == 0, pageView)

            container.addView(pageView)

            // Keyed by pager position so refreshAudioPoints can rebind the page that is shown.
            pageViews[position] = pageView

            return pageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
            // Pages that are not instantiated are dropped, so refreshAudioPoints skips them
            // instead of binding a detached view.
            pageViews.remove(position)
        }

        /**
         * Refresh audio point states and registrations
         */
        fun refreshAudioPoints(currentPage: Int) {
            // Does nothing when the page is not instantiated.
            if (pageViews.containsKey(currentPage)) {
                val front = currentPage % 2 == 0
                bindPage(front, pageViews[currentPage]!!)
            }
        }
    }

    /**
     * Scroll to anterior chest position
     */
    fun scrollToFront(notify: Boolean) {
        runOnUiThread {
            // No adapter exists before ageGroup has been set outside Pro mode, and never in Pro
            // mode, so the scroll is skipped.
            if (findViewById<BodyViewPager>(R.id.vpBody).adapter == null)
                return@runOnUiThread

            findViewById<BodyViewPager>(R.id.vpBody).setCurrentItem(
                    findViewById<BodyViewPager>(R.id.vpBody).adapter!!.count / 2 - 1, false)

            refreshPagerAdapter()
        }

        if (notify)
            // Runs on the caller's thread right away, possibly before the posted scroll has
            // happened.
            lungsExaminationController?.changedBodySide(true)
    }

    /**
     * Scroll to posterior chest position
     */
    fun scrollToBack(notify: Boolean) {
        runOnUiThread {
            if (findViewById<BodyViewPager>(R.id.vpBody).adapter == null)
                return@runOnUiThread

            findViewById<BodyViewPager>(R.id.vpBody).setCurrentItem(
                    findViewById<BodyViewPager>(R.id.vpBody).adapter!!.count / 2, false)

            refreshPagerAdapter()
        }

        if (notify)
            lungsExaminationController?.changedBodySide(false)
    }

    /**
     * Registers an audio point. In Pro mode it is bound to the recording indicator,
     * otherwise it is added to the points shown in the body pager
     */
    override fun registerPoint(point: AudioPoint) {
        // The mode must be set before points are registered, because it decides where each point
        // goes. In Pro mode the point is not added to the list.
        if (auscultationMode == LungsAuscultationModes.Pro) {
            setProAudioPoint(point)
        }
        else
            registeredAudioPoints.add(point)
    }

    /**
     * Runs the runnable on the UI thread of this view
     */
    override
    /**
     * The runnable's result is discarded.
     */
    fun<T> runOnUiThread(runnable: () -> T) {
        uiAction(runnable)
    }

    init {
        Logger.DebugLog.log(TAG, "Showing lungs examination")
        // Attaching to this view lets every findViewById call here resolve ids from
        // lungs_exam_view. Property initializers do not run setters, so no view lookup happens
        // before this inflate.
        LayoutInflater.from(context)
                .inflate(R.layout.lungs_exam_view, this, true)
    }

    /**
     * Refresh audio points state based on currently shown page
     */
    fun refreshPagerAdapter() {
        (findViewById<BodyViewPager>(R.id.vpBody).adapter as LungsExaminationView.BodyPagerAdapter).apply {
            // This is the only place the bodyPagerAdapter field is assigned. Calling this before
            // the pager has an adapter throws, because the cast target is non-null.
            bodyPagerAdapter = this

            refreshAudioPoints(findViewById<BodyViewPager>(R.id.vpBody).currentItem)
        }
    }

}
