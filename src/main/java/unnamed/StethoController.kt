/*
 * Drives the stethoscope display through StethoLib. Each exam step maps to a local DisplayState
 * and sends the matching display-mode writes. Multi-step screens chain their writes in completion
 * callbacks, so each request goes out only after the previous one finished. The first failure is
 * logged and ends the chain. Methods that change the screen record the new state before writing,
 * and several return early when already in their target state, so repeated calls send nothing.
 * Recording progress is filtered separately by setProgress().
 */
package unnamed

import android.os.Handler
import com.torlarel.data.AudioPoint
import com.torlarel.lib.StethoLib
import unnamed.GattWriteOperation.AudioPointsParam
import unnamed.GattWriteOperation.BodyAudioParam
import unnamed.GattWriteOperation.DisplayBodyPartParam
import unnamed.GattWriteOperation.DisplayFuncParam
import unnamed.GattWriteOperation.DisplayIconParam
import unnamed.GattWriteOperation.RecordingParam

class StethoController(val stethoLib: StethoLib) {

    /**
     * The screens the controller can record as last requested. The show methods compare against
     * this value to skip repeats.
     */
    enum class DisplayState {
        Logo,
        LungsFront,
        LungsBack,
        Heart,
        Recording,
        Uploading,
        Fail,
        Success,
        Finished,
        LungsIcon
    }

    companion object {
        private val TAG = StethoController::class.java.simpleName
    }

    /**
     * Holds the screen that was requested, not the one the device confirmed. It changes even when
     * a write later fails, so a failed showLogo() still blocks the next showLogo(). It starts as
     * Logo, so an early showLogo() sends nothing.
     */
    private var state: DisplayState = DisplayState.Logo

    /**
     * The last progress value sent and its send time. setProgress() uses both to drop repeats and
     * to limit how often updates go out.
     */
    private var progress = 0
    private var lastProgressTime = 0L

    /**
     * Sends three writes in order: body audio with the points, the point list, then the body part
     * taken from the first point's side. points must not be empty, because the last step reads
     * points[0]. There is no same-state check, so every call resends all three writes.
     */
    fun showLungsFront(points: List<AudioPoint>) {
        state = DisplayState.LungsFront
        logState()
        stethoLib.setDisplayMode(BodyAudioParam(true, points), object : CompletionCallback {
            override fun onComplete() {
                stethoLib.setDisplayMode(AudioPointsParam(points), object : CompletionCallback {
                    override fun onComplete() {
                        stethoLib.setDisplayMode(
                            DisplayBodyPartParam(
                                points[0].uiInfo.side
                            ), object : CompletionCallback {
                                override fun onComplete() {}

                                override fun onError(error: Throwable) {
                                    Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
                                }
                            })
                    }

                    override fun onError(error: Throwable) {
                        Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
                    }
                })
            }

            override fun onError(error: Throwable) {
                Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
            }
        })
    }

    /**
     * The icon write is sent only after the main-function write succeeds. If that first write
     * fails, state still reads Finished, and later calls send nothing.
     */
    fun showFinished() {
        if (state == DisplayState.Finished) {
            return
        }
        state = DisplayState.Finished
        logState()
        stethoLib.setDisplayMode(DisplayFuncParam(DisplayFuncParam.DisplayFunc.main), object : CompletionCallback {
            override fun onComplete() {
                stethoLib.setDisplayMode(
                    DisplayIconParam(DisplayIconParam.IconType.examFinished),
                    object : CompletionCallback {
                        override fun onComplete() {
                        }

                        override fun onError(error: Throwable) {
                            Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
                        }
                    })
            }

            override fun onError(error: Throwable) {
                Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
            }
        })
    }

    /**
     * Selects the exam display function without changing state, so the same-state checks in the
     * other methods are not affected.
     */
    fun startExam() {
        stethoLib.setDisplayMode(DisplayFuncParam(DisplayFuncParam.DisplayFunc.exam), object : CompletionCallback {
            override fun onComplete() {}

            override fun onError(error: Throwable) {
                Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
            }
        })
    }

    /**
     * Uses the same main-then-icon sequence as showFinished and ends on the logo icon.
     */
    fun showLogo() {
        if (state == DisplayState.Logo) {
            return
        }
        state = DisplayState.Logo
        logState()
        stethoLib.setDisplayMode(DisplayFuncParam(DisplayFuncParam.DisplayFunc.main), object : CompletionCallback {
            override fun onComplete() {
                stethoLib.setDisplayMode(
                    DisplayIconParam(DisplayIconParam.IconType.logo),
                    object : CompletionCallback {
                        override fun onComplete() {
                        }

                        override fun onError(error: Throwable) {
                            Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
                        }
                    })
            }

            override fun onError(error: Throwable) {
                Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
            }
        })
    }

    /**
     * Main function first, then the lungs icon, following the same two-step chain as showLogo.
     */
    fun showLungsIcon() {
        if (state == DisplayState.LungsIcon) {
            return
        }
        state = DisplayState.LungsIcon
        logState()
        stethoLib.setDisplayMode(DisplayFuncParam(DisplayFuncParam.DisplayFunc.main), object : CompletionCallback {
            override fun onComplete() {
                stethoLib.setDisplayMode(
                    DisplayIconParam(DisplayIconParam.IconType.lungs),
                    object : CompletionCallback {
                        override fun onComplete() {
                        }

                        override fun onError(error: Throwable) {
                            Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
                        }
                    })
            }

            override fun onError(error: Throwable) {
                Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
            }
        })
    }

    /**
     * Also skipped after Success or Fail. A finished upload cannot return to the uploading screen
     * until another method changes state.
     */
    fun startUpload() {
        if (state == DisplayState.Uploading || state == DisplayState.Success || state == DisplayState.Fail) {
            return
        }
        state = DisplayState.Uploading
        logState()
        stethoLib.setDisplayMode(DisplayFuncParam(DisplayFuncParam.DisplayFunc.upload), object : CompletionCallback {
            override fun onComplete() {}

            override fun onError(error: Throwable) {
                Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
            }
        })
    }

    /**
     * Same three-write chain as showLungsFront, but the last write always selects the heart body
     * part. Here points[0] is never read.
     */
    fun showHeart(points: List<AudioPoint>) {
        state = DisplayState.Heart
        logState()
        stethoLib.setDisplayMode(BodyAudioParam(true, points), object : CompletionCallback {
            override fun onComplete() {
                stethoLib.setDisplayMode(AudioPointsParam(points), object : CompletionCallback {
                    override fun onComplete() {
                        stethoLib.setDisplayMode(
                            DisplayBodyPartParam(
                                DisplayBodyPartParam.BodyPartType.heart
                            ), object : CompletionCallback {
                                override fun onComplete() {}

                                override fun onError(error: Throwable) {
                                    Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
                                }
                            })
                    }

                    override fun onError(error: Throwable) {
                        Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
                    }
                })
            }

            override fun onError(error: Throwable) {
                Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
            }
        })
    }

    /**
     * Ignored while uploading. On entering Recording, it first selects the recording function and
     * sends the progress only after that write succeeds. While already recording, it only forwards
     * progress. For example, showRecording(40) and then showRecording(41) 100 ms later sends only
     * 40, provided 40 differs from the last value and the previous send was at least 250 ms
     * earlier.
     */
    fun showRecording(progress: Int) {
        if (state == DisplayState.Uploading) {
            return
        }
        if (state != DisplayState.Recording) {
            state = DisplayState.Recording
            logState()
            stethoLib.setDisplayMode(
                DisplayFuncParam(DisplayFuncParam.DisplayFunc.recording),
                object : CompletionCallback {
                    override fun onComplete() {
                        setProgress(progress)
                    }

                    override fun onError(error: Throwable) {
                        Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
                    }
                })
        } else {
            setProgress(progress)
        }
    }

    /**
     * Shows the fail icon after the main-function write, then schedules showNext after delay
     * milliseconds. showNext is scheduled on the success path and after whichever write fails, so
     * the caller's next step still runs. When state is already Fail, nothing is sent and showNext
     * is not called. Handler() binds to the Looper of the thread running the callback, so that
     * thread must have one.
     */
    fun showFail(delay: Int = 500, showNext: () -> Unit) {
        if (state == DisplayState.Fail) {
            return
        }
        state = DisplayState.Fail
        logState()
        stethoLib.setDisplayMode(DisplayFuncParam(DisplayFuncParam.DisplayFunc.main), object : CompletionCallback {
            override fun onComplete() {
                stethoLib.setDisplayMode(
                    DisplayIconParam(DisplayIconParam.IconType.fail),
                    object : CompletionCallback {
                        override fun onComplete() {
                            Handler().postDelayed(InvokeRunnable(showNext), delay.toLong())
                        }

                        override fun onError(error: Throwable) {
                            Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
                            Handler().postDelayed(InvokeRunnable(showNext), delay.toLong())
                        }
                    }
                )
            }

            override fun onError(error: Throwable) {
                Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
                Handler().postDelayed(InvokeRunnable(showNext), delay.toLong())
            }
        })
    }

    /**
     * Dropped values are not queued or retried. A final value such as 100 that arrives within 250
     * ms of the previous send never reaches the device unless it is requested again later.
     * progress starts at 0 and is never reset, so a first request of 0 is also dropped.
     */
    private fun setProgress(newProgress: Int) {
        if (this.progress == newProgress) {
            // avoid sending the same progress twice in a row
            return
        }
        // send at most one progress update per 250 ms
        if (System.currentTimeMillis() - lastProgressTime < 250) {
            return
        }
        // Both fields are updated before the write finishes, so a failed write still counts for
        // the repeat and timing checks.
        this.progress = newProgress
        this.lastProgressTime = System.currentTimeMillis()
        Logger.DEBUG.debug(TAG, "Setting stethoscope GUI to: $state, progress = $newProgress %")
        stethoLib.setDisplayMode(RecordingParam(this.progress), object : CompletionCallback {
            override fun onComplete() {
            }

            override fun onError(error: Throwable) {
                Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
            }
        })
    }

    /**
     * Same flow as showFail but with the success icon. delay has no default here. When state is
     * already Success, showNext is not called.
     */
    fun showSuccess(delay: Int, showNext: () -> Unit) {
        if (state == DisplayState.Success) {
            return
        }
        state = DisplayState.Success
        logState()
        stethoLib.setDisplayMode(DisplayFuncParam(DisplayFuncParam.DisplayFunc.main), object : CompletionCallback {
            override fun onComplete() {
                stethoLib.setDisplayMode(
                    DisplayIconParam(DisplayIconParam.IconType.success),
                    object : CompletionCallback {
                        override fun onComplete() {
                            Handler().postDelayed(InvokeRunnable(showNext), delay.toLong())
                        }

                        override fun onError(error: Throwable) {
                            Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
                            Handler().postDelayed(InvokeRunnable(showNext), delay.toLong())
                        }
                    }
                )
            }

            override fun onError(error: Throwable) {
                Logger.ERROR.error(error, TAG, "Could not set stethoscope display")
                Handler().postDelayed(InvokeRunnable(showNext), delay.toLong())
            }
        })
    }

    /**
     * Logs the requested state, which can differ from what the device shows if a write failed.
     */
    private fun logState() {
        Logger.DEBUG.debug(TAG, "Setting stethoscope GUI to: $state")
    }

}
