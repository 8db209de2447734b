/*
 * Adds Facebook fields (an id, a requester type and a permalink URL) kept in a separate private
 * file named FacebookInfo. These sit on top of the account and broadcast state inherited from
 * YoutubePrefs. Each setter commits on its own, and getters return an empty string when nothing is
 * stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class FacebookPrefs extends YoutubePrefs {
    public String facebookIdKey = "facebook_id";
    public String requesterTypeKey = "requester_type";
    public String permalinkUrlKey = "permalink_url";

    SharedPreferences facebookPrefs;

    public FacebookPrefs(Context base) {
        super(base);
        facebookPrefs = this.getSharedPreferences("FacebookInfo", Context.MODE_PRIVATE);
    }

    // For facebook
    public void setFacebookId(final String id) {
        SharedPreferences.Editor editor = facebookPrefs.edit();
        editor.putString(facebookIdKey, id);
        editor.commit();
    }

    public String getFacebookId() {
        return facebookPrefs.getString(facebookIdKey, "");
    }

    // For facebook
    public void setRequesterType(final int type) {
        SharedPreferences.Editor editor = facebookPrefs.edit();
        editor.putInt(requesterTypeKey, type);
        editor.commit();
    }

    public int getRequesterType() {
        // Returns 0 when no type has been stored.
        return facebookPrefs.getInt(requesterTypeKey, 0);
    }

    public void setPermalinkUrl(final String url) {
        SharedPreferences.Editor editor = facebookPrefs.edit();
        editor.putString(permalinkUrlKey, url);
        editor.commit();
    }

    public String getPermalinkUrl() {
        return facebookPrefs.getString(permalinkUrlKey, "");
    }

}
