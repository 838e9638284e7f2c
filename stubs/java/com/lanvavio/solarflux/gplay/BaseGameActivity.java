// Stand-in for the base class of Google's games samples (BaseGameActivity), which no registry
// serves. Google Play games' sign-in can't be had here: beginUserInitiatedSignIn starts a stand-in
// sign-in screen for result, whose answer carries the player to connect as.
package com.lanvavio.solarflux.gplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;

public abstract class BaseGameActivity extends Activity {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.stand_in.SIGN_IN";
    public static final String EXTRA_PLAYER_ID = "player_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    static final int RC_SIGN_IN = 9001;

    private GamesClient m_gamesClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_gamesClient = new GamesClient(this);
    }

    public GamesClient getGamesClient() {
        return m_gamesClient;
    }

    public void beginUserInitiatedSignIn() {
        startActivityForResult(new Intent(ACTION_SIGN_IN), RC_SIGN_IN);
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            m_gamesClient.connect(new Player(data.getStringExtra(EXTRA_PLAYER_ID),
                    data.getStringExtra(EXTRA_DISPLAY_NAME)));
            onSignInSucceeded();
        } else {
            onSignInFailed();
        }
    }
}
