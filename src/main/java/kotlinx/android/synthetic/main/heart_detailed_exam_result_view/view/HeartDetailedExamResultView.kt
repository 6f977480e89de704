/*
 * Each property runs findViewById on the receiver every time it is read, so nothing is cached, and
 * reading one on a view without that id fails at the call because the declared type is not
 * nullable.
 */
package kotlinx.android.synthetic.main.heart_detailed_exam_result_view.view

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.torlarel.lib.R
import com.torlarel.ui.AudioPointView

// The views of layout heart_detailed_exam_result_view, looked up by id on the view that holds it.

val View.pbWaiting: ProgressBar get() = findViewById(R.id.pbWaiting)
val View.tvPowered1: TextView get() = findViewById(R.id.tvPowered1)
val View.tvPowered2: TextView get() = findViewById(R.id.tvPowered2)
/**
 * dot0 to dot5 are six separate lookups, one for each id.
 */
val View.dot0: AudioPointView get() = findViewById(R.id.dot0)
val View.dot1: AudioPointView get() = findViewById(R.id.dot1)
val View.dot2: AudioPointView get() = findViewById(R.id.dot2)
val View.dot3: AudioPointView get() = findViewById(R.id.dot3)
val View.dot4: AudioPointView get() = findViewById(R.id.dot4)
val View.dot5: AudioPointView get() = findViewById(R.id.dot5)
