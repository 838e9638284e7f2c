// Stand-in for Google Play games services: the achievements that a load answered.
package com.google.android.gms.games.achievement;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AchievementBuffer {
    private List<Achievement> m_achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        m_achievements = achievements;
    }

    public Iterator<Achievement> iterator() {
        return m_achievements.iterator();
    }

    /** Releases the achievements: the buffer reads as empty afterwards. */
    public void close() {
        m_achievements = Collections.emptyList();
    }
}
