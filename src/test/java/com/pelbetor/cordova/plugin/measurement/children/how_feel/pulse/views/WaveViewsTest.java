/*
 * Checks the geometry of the wave views under Robolectric. A PPGDrawWave inside a WaveView with a
 * fixed width keeps only the newest samples that fit, and scales them to the height. Measured with
 * an UNSPECIFIED width, the view asks for room for every sample instead. An ECGDrawWave converts
 * time and amplitude into pixels from the display's dpi, the paper speed and the gain.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaveViewsTest {

    /**
     * A height of exactly 50 px, used by both views in the first test.
     */
    private static final int EXACT_50 = MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY);

    @Test
    public void aLiveWaveKeepsTheNewestSamplesThatFitScaledToTheHeight_aScrolledOneKeepsAll() {
        PPGDrawWave live = new PPGDrawWave();
        WaveView liveView = new WaveView(RuntimeEnvironment.getApplication());
        liveView.setDrawWave(live);
        // The width is ten sample spacings, so after 25 values only the last ten, 15 to 24,
        // remain.
        liveView.measure(MeasureSpec.makeMeasureSpec(10 * (int) live.padding, MeasureSpec.EXACTLY), EXACT_50);
        liveView.layout(0, 0, liveView.getMeasuredWidth(), 50);
        for (int i = 0; i < 25; i++) {
            live.addData(i);
        }
        assertEquals(10, live.dataList.size());
        assertEquals(15, (int) live.dataList.get(0));
        liveView.draw(new Canvas(Bitmap.createBitmap(liveView.getWidth(), 50, Bitmap.Config.ARGB_8888)));
        // The lowest kept value, 15, maps to y 45 and the highest, 24, maps to y 5, so the ten
        // values span 40 of the 50 px.
        assertEquals(45f, live.getY(15), 0.01f);
        assertEquals(5f, live.getY(24), 0.01f);

        PPGDrawWave scrolled = new PPGDrawWave();
        WaveView scrolledView = new WaveView(RuntimeEnvironment.getApplication());
        scrolledView.setDrawWave(scrolled);
        for (int i = 0; i < 25; i++) {
            scrolled.addData(i);
        }
        // Measured after all 25 values are added, with no width limit: nothing is dropped and the
        // width is ceil(25 × padding).
        scrolledView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), EXACT_50);
        scrolledView.layout(0, 0, scrolledView.getMeasuredWidth(), 50);
        assertEquals(25, scrolled.dataList.size());
        assertEquals((int) Math.ceil(25 * scrolled.padding), scrolledView.getWidth());
    }

    @Test
    public void anEcgSecondSpansThePaperSpeedAndAMillivoltTheGainInScreenMillimetres() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        ECGDrawWave ecg = new ECGDrawWave();
        ecg.setPagerSpeed(ECGDrawWave.PagerSpeed.VAL_25MM_PER_SEC);
        ecg.setGain(ECGDrawWave.Gain.VAL_10MM_PER_MV);
        ecg.initWave(1000, 400);

        // One second is SAMPLE_RATE samples apart on the x axis. At 25 mm/s this is 25 × xdpi /
        // 25.4 px, for example about 157.5 px at 160 dpi.
        float oneSecond = ecg.getX(ECGDrawWave.SAMPLE_RATE, 1000) - ecg.getX(0, 1000);
        assertEquals(25 * dm.xdpi / 25.4f, oneSecond, 0.01f);
        // 0 mV sits at the middle of the 400 px height, y 200. One millivolt raises it by 10 mm,
        // about 63 px at 160 dpi, giving about y 137.
        assertEquals(200f, ecg.getY(0f), 0.01f);
        assertEquals(200f - 10 * dm.ydpi / 25.4f, ecg.getY(1f), 0.01f);
    }
}
