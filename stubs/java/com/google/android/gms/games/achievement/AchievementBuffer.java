// Stand-in for Google Play games services: the achievements that a load answered.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer {
    private final List<Achievement> m_achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        m_achievements = achievements;
    }

    public Iterator<Achievement> iterator() {
        return m_achievements.iterator();
    }
}
