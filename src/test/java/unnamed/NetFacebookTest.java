package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.LiveTestBase.await;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import replacements.ReplacementServer;

/** Facebook live videos through FacebookApi and ViewerListRequest. */
@RunWith(RobolectricTestRunner.class)
public class NetFacebookTest {
    private ReplacementServer server;
    private Context context;
    private final List<Object[]> answers = new ArrayList<Object[]>();

    private final ApiRequest.ResponseListener listener = new ApiRequest.ResponseListener() {
        public void onResponse(int requestCode, ApiResponse response) {
            answers.add(new Object[]{requestCode, response});
        }

        public void onError(int requestCode, int status, String message) {
            answers.add(new Object[]{requestCode, status, message});
        }

        public void onComplete() {
        }
    };

    private final ApiClient.ResponseListener viewers = new ApiClient.ResponseListener() {
        public void onViewersLoaded(int requestType, ApiResponse response) {
            answers.add(new Object[]{requestType, response});
        }

        public void onViewersFailed(int requestType, int errorCode, String error) {
            answers.add(new Object[]{requestType, errorCode, error});
        }

        public void onTaskStarted() {
        }
    };

    private Object[] next() throws InterruptedException {
        final int count = answers.size();
        await(new LiveTestBase.Condition() {
            public boolean holds() {
                return answers.size() > count;
            }
        });
        return answers.get(count);
    }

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
    public void liveVideoIsCreatedWatchedCommentedAndEnded() throws Exception {
        FacebookApi.getInstance().createLive(context, "fbtoken", "Match\nwith CameraFi Live", "Match", StreamPrefs.PRIVACY_PUBLIC, "", listener);
        LiveInfoResponse created = (LiveInfoResponse) next()[1];
        String id = created.getId();
        assertTrue(created.getStreamUrl().startsWith("rtmp://"));

        FacebookApi.getInstance().requestLiveVideo(context, "fbtoken", id, "", listener);
        Object[] video = next();
        assertEquals(FacebookApi.REQUEST_LIVE_VIDEO, video[0]);
        assertEquals(server.facebookLive(id).get("permalink_url"), ((LiveInfoResponse) video[1]).getPermalinkUrl());

        server.addFacebookComment(id, "Ann", "hi");
        new ViewerListRequest(context, "fbtoken", "", id, viewers).start();
        List<ChatItem> items = ((ViewerListResult) next()[1]).getItems();
        assertEquals("Ann", items.get(0).getWriterName());
        assertEquals("hi", items.get(0).getMessageText());
        new ViewerListRequest(context, "fbtoken", "", id, viewers).start();
        assertEquals(0, ((ViewerListResult) next()[1]).getItems().size());

        server.setFacebookLiveViews(id, 12);
        FacebookApi.getInstance().endLiveVideo(context, "fbtoken", id, "", listener);
        assertEquals(FacebookApi.REQUEST_END_LIVE, next()[0]);
        FacebookApi.getInstance().updateLiveStatus(context, id, "fbtoken", "", listener);
        assertEquals("VOD", ((LiveInfoResponse) next()[1]).getStatus());
        FacebookApi.getInstance().requestLiveVideoSummary(context, "fbtoken", id, "", listener);
        LiveInfoResponse summary = (LiveInfoResponse) next()[1];
        assertEquals(12, summary.getLiveViews());
        assertEquals("EVERYONE", summary.getPrivacy());
    }

    @Test
    public void graphErrorsAndNetworkFailuresReachTheListener() throws Exception {
        FacebookApi.getInstance().updateLiveStatus(context, "404", "fbtoken", "", listener);
        Object[] error = next();
        assertEquals(400, error[1]);
        assertTrue(((String) error[2]).contains("does not exist"));

        server.stop();
        new ViewerListRequest(context, "fbtoken", "", "1", viewers).start();
        assertEquals(-1, next()[1]);
    }
}
