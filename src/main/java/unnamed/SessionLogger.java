/*
 * Handles replies to the live-video API requests and chains the broadcast lifecycle. A create
 * reply stores the stream URLs and live id in the shared StreamPrefs and requests the live video.
 * That reply stores the permalink, tells the activity the broadcast exists and records it through
 * BroadcastLogger. An end reply requests the summary and finishes the broadcast, and the summary
 * reply records the final views and thumbnail. Status replies stop the broadcast once the video is
 * no longer live.
 */
package unnamed;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;

public class SessionLogger implements ApiRequest.ResponseListener {
    private MainActivity activity;
    private StreamPrefs settings;

    public SessionLogger(MainActivity parent) {
        this.activity = parent;
        // Shares the activity's broadcastState object, so values written here are the ones the
        // activity reads.
        this.settings = parent.broadcastState;
    }

    @Override
    public void onResponse(int requestCode, ApiResponse data) {
        // Each branch that reads data casts it to LiveInfoResponse, so replies for these codes
        // must be of that type.
        if (requestCode == FacebookApi.REQUEST_CREATE_LIVE) {
            LiveInfoResponse liveInfo = (LiveInfoResponse) data;
            this.settings.setStreamUrl(liveInfo.getStreamUrl());
            this.settings.setSecureStreamUrl(liveInfo.getSecureStreamUrl());
            this.settings.setLiveId(liveInfo.getId());
            // The live id stored just above is used immediately, so the live-video request depends
            // on the create reply being handled first.
            FacebookApi.getInstance().requestLiveVideo(this.activity, this.settings.getAccessToken(), this.settings.getLiveId(), this.settings.getFacebookId(), this);
        } else if (requestCode == FacebookApi.REQUEST_END_LIVE) {
            FacebookApi.getInstance().requestLiveVideoSummary(this.activity, this.settings.getAccessToken(), this.settings.getLiveId(), this.settings.getFacebookId(), this);
            this.activity.broadcastController.finishBroadcast();
            this.activity.showConfirmDialog("End");
        } else if (requestCode == FacebookApi.REQUEST_LIVE_STATUS) {
            String status = ((LiveInfoResponse) data).getStatus();
            // A null status is ignored. Any other status than "LIVE" stops the broadcast, but only
            // while the stream is marked active.
            if (status != null && !status.equals("LIVE") && this.settings.isFacebookActive()) {
                this.activity.showMessage(this.activity.getString(R.string.broadcast_has_end));
                this.activity.broadcastController.stopBroadcast();
            }
        } else if (requestCode == FacebookApi.REQUEST_LIVE_VIDEO) {
            LiveInfoResponse liveInfo = (LiveInfoResponse) data;
            this.settings.setPermalinkUrl(liveInfo.getPermalinkUrl());
            this.activity.notifyStatus(11, false);
            this.activity.onBroadcastCreated();
            String resolution = this.settings.getResolution();
            String privacy = this.settings.getPrivacyStatus();
            String userName = this.settings.getAccountName();
            String title = this.settings.getTitle();
            // The permalink is appended to a fixed site prefix, so it must be a path.
            String videoUrl = "https://www.facebook.com" + this.settings.getPermalinkUrl();
            // This first record has an empty thumbnail and zero views; the summary reply later
            // sends a second record with the real values.
            new BroadcastLogger(this.activity).insertLive(this.settings.getLiveId(), "Facebook", resolution, privacy, userName, title, videoUrl, "", "0");
            this.activity.showConfirmDialog("Create");
        } else if (requestCode == FacebookApi.REQUEST_LIVE_SUMMARY) {
            LiveInfoResponse liveInfo = (LiveInfoResponse) data;
            String id = liveInfo.getId();
            String resolution = this.settings.getResolution();
            String privacy = liveInfo.getPrivacy();
            String userName = this.settings.getAccountName();
            String title = this.settings.getTitle();
            String videoUrl = "https://www.facebook.com" + this.settings.getPermalinkUrl();
            String thumbnail = liveInfo.getThumbnail();
            // id and privacy come from the summary reply, while resolution, account name and title
            // still come from the stored settings.
            new BroadcastLogger(this.activity).insertLive(id, "Facebook", resolution, privacy, userName, title, videoUrl, thumbnail, Integer.toString(liveInfo.getLiveViews()));
        }
    }

    @Override
    public void onError(int requestCode, int status, String message) {
        if (this.activity != null) {
            // Errors from status polling show nothing to the user.
            if (requestCode == FacebookApi.REQUEST_LIVE_STATUS) {
                message.contains("No address associated with hostname");
            } else if (message.contains("could not construct request body")) {
                this.activity.showMessage(this.activity.getString(R.string.warn_network_not_smooth));
            } else {
                this.activity.showMessage(message);
            }
        }
    }

    @Override
    public void onComplete() {
    }
}
