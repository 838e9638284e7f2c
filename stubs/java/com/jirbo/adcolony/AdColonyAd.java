// Stand-in for AdColony's SDK: one ad for a zone. show() plays it at once when the zone was
// configured, and reports the outcome to its listener.
package com.jirbo.adcolony;

public class AdColonyAd {
    final String m_zoneId;
    AdColonyAdListener m_listener;
    private boolean m_shown = false;
    private boolean m_noFill = false;

    AdColonyAd(String zoneId) {
        m_zoneId = zoneId;
    }

    public void show() {
        if (AdColony.s_zones.contains(m_zoneId)) {
            if (m_listener != null) {
                m_listener.onAdColonyAdStarted(this);
            }
            played();
            m_shown = true;
        } else {
            m_noFill = true;
        }
        if (m_listener != null) {
            m_listener.onAdColonyAdAttemptFinished(this);
        }
    }

    /** Called once the ad has played through, before the attempt is reported finished. */
    void played() {
    }

    public boolean shown() {
        return m_shown;
    }

    public boolean notShown() {
        return !m_shown;
    }

    public boolean skipped() {
        return false;
    }

    public boolean canceled() {
        return false;
    }

    public boolean noFill() {
        return m_noFill;
    }
}
