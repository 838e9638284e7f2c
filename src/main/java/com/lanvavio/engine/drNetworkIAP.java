package com.lanvavio.engine;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lanvavio.Game.Config;

import java.util.List;

public class drNetworkIAP
{
    Activity m_activity;

    // Busy status
    boolean m_busy;
    int m_error;

    // SKUs the user currently owns
    String[] m_purchaseList;

    // The helper object
    static IabHelper m_helper;

    // Last queried inventory of the user
    Inventory m_inventory;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    private static final boolean s_verbose = false;

    private static final int RESULT_Ok = 0;
    private static final int RESULT_Failed = 1;
    private static final int RESULT_Cancelled = 2;
    private static final int RESULT_NoIAP = 3;

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	return m_helper != null && m_helper.handleActivityResult(requestCode, resultCode, data);
    }

    public drNetworkIAP()
    {
    }

    public void setActivity(Activity _activity)
    {
        this.m_activity = _activity;
    }

    public void open()
    {
    	m_busy = true;
    	m_error = RESULT_Ok;

        // Public key to verify signatures with
        String base64EncodedPublicKey = Config.getOBBPublicKey();

        // Create the helper, passing it our context and the public key to verify signatures with
        m_helper = new IabHelper(m_activity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        m_helper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                if (!result.isSuccess())
                {
                    // Oh noes, there was a problem.
                    elLog("Failed to set up IAB: " + result);
                    m_error = RESULT_Failed;
                }
                else if (m_helper == null)
                {
                    // If helper was already disposed by the time we get here, the activity is probably finishing, so just bail
                    elLog("onIabSetupFinished called with helper disposed!?");
                    m_error = RESULT_Failed;
                }
                else
                {
                    m_error = RESULT_Ok;
                }

                m_busy = false;
            }
        });
    }

    public void getPurchases()
    {
    	m_busy = true;
    	m_error = RESULT_Ok;
        m_inventory = null;

        // IMPORTANT: Reload the inventory on a new thread... so it doesn't ANR
        Thread worker = new Thread(new Runnable()
        {
            @Override
    	    public void run()
    	    {
    	        // Load current gamer's inventory
    		    try
    		    {
    		        m_inventory = m_helper.queryInventory(false, null, null);

    		        List<String> purchases = m_inventory.getAllOwnedSkus();

    		        m_purchaseList = new String[purchases.size()];

    		        for (int i = 0; i < purchases.size(); i++)
    		        	m_purchaseList[i] = purchases.get(i);

    		    	m_error = RESULT_Ok;
    			    m_busy = false;
    		    }
    		    catch(IabException ex)
    		    {
                    elLog("Failed to query inventory: " + ex.getResult());
                    m_error = RESULT_Failed;
                    m_busy = false;
    		    }
    	    }
        });

        worker.start();
    }

    public String[] getPurchaseList()
    {
    	return m_purchaseList;
    }

    public void purchase(String _item)
    {
    	elLog("purchase('" + _item + "') called");
    	m_busy = true;
    	m_error = RESULT_Ok;

        m_helper.launchPurchaseFlow(m_activity, _item, RC_REQUEST, m_purchaseFinishedListener, generateDeveloperPayload());
    }

    public void consume(String _item)
    {
    	elLog("consume('" + _item + "') called");
    	m_busy = true;
    	m_error = RESULT_Ok;

        Purchase p = m_inventory.getPurchase(_item);

        if (p == null)
        {
            elLog("User does not have item '" + _item + "' to consume.");
            m_error = RESULT_Failed;
            m_busy = false;
        }
        else
        {
            // Consume on a new thread so it doesn't ANR
            Thread worker = new Thread(new Runnable()
            {
                @Override
        	    public void run()
        	    {
        		    try
        		    {
    	                m_helper.consume(p);
    	                m_inventory.erasePurchase(p.mSku);
                        elLog("Consume successful!");

    		    	    m_error = RESULT_Ok;
    			        m_busy = false;
        		    }
        		    catch(IabException ex)
        		    {
                        elLog("Failed to consume item: " + ex.getResult());
    	                m_error = RESULT_Failed;
                        m_busy = false;
        		    }
        	    }
            });

            worker.start();
        }
    }

    public void close()
    {
        elLog("drNetworkIAP::close(Java) called!");
        elLog("drNetworkIAP::close(Java) complete!");
    }

    public boolean isBusy()
    {
        return m_busy;
    }

    public int getError()
    {
        return m_error;
    }

    public static void elLog(String _text)
    {
    	if (s_verbose)
        Log.d("IAB", _text);
    }

    public String generateDeveloperPayload()
    {
    	return "Sample Studio";
    }

    boolean verifyDeveloperPayload(Purchase p)
    {
    	return true;
    }



    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener m_purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (m_helper == null)
            {
                // Oh noes, there was a problem.
                elLog("onIabPurchaseFinished called with helper disposed!?");
                m_error = RESULT_Failed;
                m_busy = false;
            }
            else if (result.isFailure())
            {
                // Oh noes, there was a problem.
                elLog("Error purchasing: " + result);
                if (result.mResponse == IabHelper.IABHELPER_USER_CANCELLED)
                {
                	// If the user cancels the purchase, early out
                    m_error = RESULT_Cancelled;
                }
                else
                {
                    // An error, inform the user to try again.
                    m_error = RESULT_Failed;
                }

                m_busy = false;
            }
            else if (!verifyDeveloperPayload(purchase))
            {
                elLog("Error purchasing. Authenticity verification failed.");
                m_error = RESULT_Failed;
                m_busy = false;
            }
            else
            {
                m_inventory.mPurchaseMap.put(purchase.mSku, purchase);

                elLog("Purchase successful! " + purchase);

    	    	m_error = RESULT_Ok;
    		    m_busy = false;
            }
        }
    };

}
