/*
 * Checks that the DFU pause, resume and abort calls on the shared tool each send a local broadcast
 * on the DFU service's broadcast action, carrying the matching action extra, in call order. The
 * receiver is registered before init so that no broadcast is missed, and the main looper is idled
 * so that the queued broadcasts are delivered before the list is compared.
 */
package lt.zenvenix.stethoscope;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StethoscopeDfuTest {

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so the tool initialised in the test is not left
        // initialised for the next test.
        StethoscopeTool.unInit();
    }

    @Test
    public void pauseResumeAndAbortReachTheDfuService() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) {
                // A broadcast with no action extra is recorded as -1, which then fails the list
                // comparison.
                actions.add(intent.getIntExtra(DfuBaseService.EXTRA_ACTION, -1));
            }
        }, new IntentFilter(DfuBaseService.BROADCAST_ACTION));
        StethoscopeTool.init(context);

        StethoscopeTool.get().dfuPause();
        StethoscopeTool.get().dfuResume();
        StethoscopeTool.get().dfuAbort();
        // LocalBroadcastManager delivers through a main-looper handler, so without this idle the
        // list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(DfuBaseService.ACTION_PAUSE, DfuBaseService.ACTION_RESUME,
                DfuBaseService.ACTION_ABORT), actions);
    }
}
