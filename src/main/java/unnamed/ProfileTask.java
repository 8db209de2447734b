package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;

/**
 * The signed-in user's channel after the account picker ("GetProfileOriginal").
 */
public class ProfileTask extends YoutubeTask {

    public ProfileTask(Context context, String accessToken, AuthDialogs.ApiCallback callback) {
        super(context, "GetProfileOriginal", callback);
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        return ListTask.myChannel(youtube);
    }
}
