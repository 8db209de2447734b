/*
 * Lists the streaming services and stores the one chosen in StreamPrefs. The current choice is
 * shown checked; a tap routes YouTube to its sign-in screen, Facebook to a login whose callback
 * saves the account and server, and anything else straight to storage before the screen closes.
 */
package com.dradalia.camerafi.liveice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.login.FacebookLogin;

import unnamed.FacebookApi;
import unnamed.GoogleAuthActivity;
import unnamed.StreamPrefs;

/**
 * Chooses the streaming service. YouTube goes through the Google sign-in, which stores the server
 * and closes this screen (GoogleAuthActivity); Facebook through Facebook's login, whose user id,
 * token and name are stored with the server; any other service is stored at once.
 */
public class ServerSelectActivity extends Activity {
    /**
     * Cleared in onDestroy only when it still points at this activity, so a newer screen keeps its
     * reference.
     */
    public static ServerSelectActivity instance;

    /**
     * SERVERS and LABELS run in parallel: list row i shows LABELS[i] and stands for SERVERS[i], so
     * both arrays must keep the same order and length.
     */
    static final String[] SERVERS = { StreamPrefs.googleServer, StreamPrefs.facebookServer, StreamPrefs.ustreamServer,
            StreamPrefs.twitchServer, StreamPrefs.wowzaServer, StreamPrefs.camerafiServer };
    static final String[] LABELS = { "YouTube", "Facebook", "Ustream", "Twitch", "Wowza", "CameraFi" };

    StreamPrefs settings;
    ListView serverList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        settings = new StreamPrefs(this);

        serverList = new ListView(this);
        serverList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, LABELS));
        serverList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A stored server that matches no entry leaves every row unchecked.
        for (int i = 0; i < SERVERS.length; i++) {
            if (SERVERS[i].equals(settings.getSelectedServer())) serverList.setItemChecked(i, true);
        }
        serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectServer(SERVERS[position]);
            }
        });
        setContentView(serverList);
    }

    void selectServer(String server) {
        // Returns without finish(); this screen stays open until the sign-in screen closes it.
        if (server.equals(StreamPrefs.googleServer)) {
            startActivity(new Intent(this, GoogleAuthActivity.class));
            return;
        }
        if (server.equals(StreamPrefs.facebookServer)) {
            // The choice is stored only inside the login callback; if it never fires, the earlier
            // server stays selected and the screen stays open.
            FacebookLogin.logIn(this, new FacebookLogin.Callback() {
                @Override
                public void onLogin(String userId, String accessToken, String name) {
                    // The account photo is the Graph URL, then the user id, then /picture; user
                    // 123 gives GRAPH_URL followed by "123/picture".
                    settings.saveAccount(userId, name, FacebookApi.GRAPH_URL + userId + "/picture");
                    settings.setFacebookId(userId);
                    settings.setAccessToken(accessToken);
                    settings.setSelectedServer(StreamPrefs.facebookServer);
                    finish();
                }
            });
            return;
        }
        settings.setSelectedServer(server);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
