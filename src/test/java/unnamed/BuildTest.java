package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dradalia.camerafi.liveice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's resources reach Robolectric, and per-device sample rates are kept apart. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void resourcesLoadAndSampleRatesAreKeptPerDevice() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("CameraFi Live", context.getString(R.string.app_name));

        SampleRatePreferences.putSampleRate(context, "cam1", 48000);
        SampleRatePreferences.putSampleRate(context, "cam2", 44100);
        assertEquals(48000, SampleRatePreferences.getSampleRate(context, "cam1"));
        assertEquals(44100, SampleRatePreferences.getSampleRate(context, "cam2"));
        assertEquals(-1, SampleRatePreferences.getSampleRate(context, "cam3"));
    }
}
