@file:JvmName("UiThreadUtils")

package unnamed

import android.os.Looper
import android.view.View

fun <T> View.uiAction(runnable: () -> T) {
    if (Looper.myLooper()?.thread?.id == Looper.getMainLooper().thread.id) {
        runnable()
        return;
    }
    // not on the main thread: post to the view's handler
    handler?.post(Runnable() {
        runnable()
    })
}
