package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.NetYoutubeTest.await;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.dradalia.camerafi.liveice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import replacements.ReplacementServer;

/** The maker's servers through BroadcastLogger, LicenseRequest and DeviceInfoLogger. */
@RunWith(RobolectricTestRunner.class)
public class NetMakerTest {
    private ReplacementServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        server.useAsHostBase();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HostSetting.KEY);
    }

    @Test
    public void liveLogIsInsertedAndFacebookSwitchIsRead() throws Exception {
        new BroadcastLogger(context).insertLive("vid1", "Youtube", "720p", "public", "Chan", "Match",
                "https://www.youtube.com/watch?v=vid1", "", "0");
        await(new NetYoutubeTest.Condition() {
            public boolean holds() {
                return server.liveLogInserts().size() == 1;
            }
        });
        Map<String, String> insert = server.liveLogInserts().get(0);
        assertEquals("vid1", insert.get("Id"));
        assertEquals("Match", insert.get("Title"));

        final List<Boolean> answers = new ArrayList<Boolean>();
        BroadcastLogger.FacebookEnabledListener listener = new BroadcastLogger.FacebookEnabledListener() {
            public void onEnabledChecked(boolean enabled) {
                answers.add(enabled);
            }
        };
        new BroadcastLogger(context).checkFacebookEnabled(listener);
        server.setFacebookEnabled(false);
        await(new NetYoutubeTest.Condition() {
            public boolean holds() {
                return answers.size() == 1;
            }
        });
        new BroadcastLogger(context).checkFacebookEnabled(listener);
        await(new NetYoutubeTest.Condition() {
            public boolean holds() {
                return answers.size() == 2;
            }
        });
        assertFalse(answers.get(1));

        // No server: a network failure reads as "not enabled".
        server.stop();
        new BroadcastLogger(context).checkFacebookEnabled(listener);
        await(new NetYoutubeTest.Condition() {
            public boolean holds() {
                return answers.size() == 3;
            }
        });
        assertFalse(answers.get(2));
    }

    @Test
    public void couponIsRefusedWithTheServersMessage() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AlertDialog couponDialog = new AlertDialog.Builder(activity).setMessage("coupon").show();
        final boolean[] completed = {false};
        new LicenseRequest(activity).checkSerialKey("ABC-DEF-GHI-JKL-MNO", "user@gmail.com", couponDialog, true,
                new PurchaseManager.PurchaseCallback() {
                    public void onComplete() {
                        completed[0] = true;
                    }
                });
        final AlertDialog asked = couponDialog;
        await(new NetYoutubeTest.Condition() {
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != asked;
            }
        });
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.try_again_enter_coupon_email), message.getText().toString());
        assertTrue(couponDialog.isShowing());
        assertFalse(completed[0]);
        assertEquals(1, server.licenceRequests().size());
    }

    @Test
    public void deviceLogArrivesEncoded() throws Exception {
        DeviceInfoLogger.logDeviceInfo(7, null);
        await(new NetYoutubeTest.Condition() {
            public boolean holds() {
                return server.deviceLogs().size() == 1;
            }
        });
        assertEquals(new LogEncoder("Camera").encode("07|" + DeviceInfoLogger.buildSystemInfo()), server.deviceLogs().get(0));
    }
}
