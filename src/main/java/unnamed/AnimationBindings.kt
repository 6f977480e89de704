/*
 * Data-binding adapter for the android:animatedVisibility attribute. Each change of the bound
 * boolean fades the view in or out with the platform fade animations, the short animation time and
 * accelerate-decelerate easing.
 */
@file:JvmName("AnimationBindings")

package unnamed

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.databinding.BindingAdapter

@BindingAdapter("android:animatedVisibility")
fun View.setAnimatedVisibility(visible: Boolean) {
    val animation = if (visible) {
        AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
    } else {
        AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
    }

    animation.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator)
    animation.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }

        override fun onAnimationStart(animation: Animation?) {}
    })

    // Stops any fade still running from an earlier change before the new one starts.
    clearAnimation()
    // The view is first put in the opposite state, and the final state is set only in
    // onAnimationEnd. Hiding therefore ends at INVISIBLE, never GONE, so the view keeps its layout
    // space.
    visibility = if (visible) View.INVISIBLE else View.VISIBLE
    startAnimation(animation)
}
