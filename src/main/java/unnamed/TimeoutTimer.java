/*
 * One-shot timeout built on a main-looper Handler. schedule posts message 100 after the delay and
 * replaces any pending one, cancel removes it, and when the message fires the listener's onTimeout
 * runs on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Timer for timeout operations.
 */
public class TimeoutTimer {
    public Handler handler;
    public final TimeoutListener listener;

    public TimeoutTimer(TimeoutListener listener) {
        this.listener = listener;
        handler = createHandler();
    }

    public static void onTimeoutMessage(TimeoutTimer timer) {
        timer.notifyTimeout();
    }

    public final void notifyTimeout() {
        if (listener != null){
            listener.onTimeout();
        }
    }

    public void cancel() {
        if (handler == null) return;
        handler.removeMessages(100);
    }

    public void schedule(int delay) {
        if (handler == null) return;
        // Removing first keeps at most one pending timeout: schedule(500) followed by
        // schedule(1000) fires once, 1000 ms after the second call.
        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100, delay);
    }

    public final Handler createHandler() {
        return new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        onTimeoutMessage(TimeoutTimer.this);
                        break;
                    default:
                        break;
                }
                // Every message is reported as handled, including unknown codes.
                return true;
            }
        });
    }


    public interface TimeoutListener {
        void onTimeout();
    }
}
