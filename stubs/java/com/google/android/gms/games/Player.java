// Stand-in for Google Play games services: a signed-in player.
package com.google.android.gms.games;

public class Player {
    private final String m_playerId;
    private final String m_displayName;

    public Player(String playerId, String displayName) {
        m_playerId = playerId;
        m_displayName = displayName;
    }

    public String getPlayerId() {
        return m_playerId;
    }

    public String getDisplayName() {
        return m_displayName;
    }
}
