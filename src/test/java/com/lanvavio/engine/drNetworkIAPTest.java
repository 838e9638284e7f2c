/*
 * Drives drNetworkIAP from a MainWindow activity: opening the store, listing and consuming
 * purchases, and a purchase ended by the store screen's result. Store calls finish off the test
 * thread, so each is followed by a wait on isBusy, and getError then gives the outcome: 0 for
 * success, 1 or 2 for the failures below.
 */
package com.lanvavio.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanvavio.solarflux.gplay.MainWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class drNetworkIAPTest {
    private MainWindow m_main;
    private drNetworkIAP m_iap;

    @Before
    public void openStore() {
        m_main = Robolectric.buildActivity(MainWindow.class).setup().get();
        m_iap = new drNetworkIAP();
        m_iap.setActivity(m_main);
        m_iap.open();
        waitWhileBusy();
    }

    /**
     * Polls in real time, up to 500 × 10 ms = 5 seconds, and fails the test if the store is still
     * busy after that.
     */
    private void waitWhileBusy() {
        for (int i = 0; i < 500 && m_iap.isBusy(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertFalse(m_iap.isBusy());
    }

    private String[] purchases() {
        m_iap.getPurchases();
        waitWhileBusy();
        assertEquals(0, m_iap.getError());
        return m_iap.getPurchaseList();
    }

    @Test
    public void openSetsUpTheStore() {
        assertEquals(0, m_iap.getError());
    }

    @Test
    public void purchasesHoldWhatTheStoreRecords() {
        assertArrayEquals(new String[0], purchases());
        // recordPurchase adds an owned item on the store's side; it appears only at the next
        // getPurchases.
        IabHelper.recordPurchase("gems.owned");
        assertArrayEquals(new String[] {"gems.owned"}, purchases());
        m_iap.consume("gems.owned");
        waitWhileBusy();
    }

    @Test
    public void purchaseEndsWithTheStoreScreensAnswer() {
        purchases();
        m_iap.purchase("gems.new");
        IntentForResult screen = shadowOf(m_main).getNextStartedActivityForResult();
        assertEquals(drNetworkIAP.RC_REQUEST, screen.requestCode);
        // Request code 42 is not RC_REQUEST, so this result is ignored and the purchase still
        // waits.
        shadowOf(m_main).callOnActivityResult(42, Activity.RESULT_OK, new Intent());
        assertTrue(m_iap.isBusy());
        // Cancelling the store screen ends the purchase with error 2; an OK result with an empty
        // intent below ends it with error 1.
        shadowOf(m_main).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertFalse(m_iap.isBusy());
        assertEquals(2, m_iap.getError());

        m_iap.purchase("gems.new");
        shadowOf(m_main).receiveResult(shadowOf(m_main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, m_iap.getError());

        // A listener call with response 0 clears the error and puts the item in the inventory.
        m_iap.m_purchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase("gems.new"));
        assertEquals(0, m_iap.getError());
        assertEquals("gems.new", m_iap.m_inventory.getPurchase("gems.new").mSku);
    }

    @Test
    public void consumeRemovesAnOwnedItemOnly() {
        IabHelper.recordPurchase("gems.consumed");
        purchases();
        m_iap.consume("gems.consumed");
        waitWhileBusy();
        assertEquals(0, m_iap.getError());
        assertArrayEquals(new String[0], purchases());

        // An item that is not owned fails at once with error 1, with no busy period.
        m_iap.consume("gems.never");
        assertFalse(m_iap.isBusy());
        assertEquals(1, m_iap.getError());
    }
}
