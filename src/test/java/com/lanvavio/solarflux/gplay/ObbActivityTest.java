/*
 * Robolectric tests for MainWindow's expansion file (OBB) check and for the ObbActivity download
 * screen that it starts. Each test launches MainWindow through MainWindowTest. When the OBB file
 * at the path built by putObbFile is missing or has the wrong length, MainWindow starts
 * ObbActivity, and ObbActivity starts ObbDownloaderService. The screen then shows the service's
 * status or finishes. resetDownload clears ObbActivity's static back-press and completion flags
 * after each test, because they outlive the activity and would carry into the next test.
 */
package com.lanvavio.solarflux.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class ObbActivityTest {
    @After
    public void resetDownload() {
        ObbActivity.m_backButtonPressed = false;
        // s_completed is private, so it is reset by reflection; isCompleted reads it in
        // completedDownloadFinishesTheScreen.
        ReflectionHelpers.setStaticField(ObbActivity.class, "s_completed", false);
    }

    private static ObbActivity downloadScreen(MainWindow main) {
        // The activity is built from the intent that MainWindowTest.nextStarted takes from main,
        // so the screen sees what MainWindow started it with.
        return Robolectric.buildActivity(ObbActivity.class, MainWindowTest.nextStarted(main, ObbActivity.class))
                .setup().get();
    }

    private static void putObbFile(long length) throws Exception {
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.lanvavio.solarflux.gplay/main.1.com.lanvavio.solarflux.gplay.obb");
        // The obb folders do not exist in a fresh test file system, and RandomAccessFile cannot
        // create a file in a missing folder.
        obb.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            // Only the length matters to the launch check, so the file is sized without writing
            // any content.
            file.setLength(length);
        }
    }

    @Test
    public void missingFileStartsTheDownloadWhichTheLicenceRefuses() {
        MainWindow main = MainWindowTest.launch();
        ObbActivity obb = downloadScreen(main);
        Intent service = shadowOf(obb).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), service.getComponent().getClassName());

        // Robolectric does not run a started service by itself. The intent caught above is passed
        // to a service that is built here and sent one start command (flags 0, start id 1).
        Robolectric.buildService(ObbDownloaderService.class, service).create().startCommand(0, 1);
        // Idling the main looper delivers the service's queued status updates to the screen before
        // its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(obb.getString(R.string.obb_failed_unlicensed),
                ((TextView) obb.findViewById(R.id.obb_status)).getText().toString());
        assertFalse(main.isADCDone());
    }

    @Test
    public void backOnTheDownloadScreenFinishesIt() {
        ObbActivity obb = downloadScreen(MainWindowTest.launch());
        obb.onBackPressed();
        assertTrue(ObbActivity.m_backButtonPressed);
        assertTrue(obb.isFinishing());
    }

    @Test
    public void fileOfTheManifestsLengthSkipsTheDownload() throws Exception {
        // A 1024-byte file passes the check, so no activity is started. A 1000-byte file, checked
        // again after a second launch, brings up the download screen.
        putObbFile(1024);
        MainWindow main = MainWindowTest.launch();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isADCDone());

        putObbFile(1000);
        main = MainWindowTest.launch();
        assertEquals(ObbActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isADCDone());
    }

    @Test
    public void completedDownloadFinishesTheScreen() {
        MainWindow main = MainWindowTest.launch();
        ObbActivity obb = downloadScreen(main);
        // This calls the client callback directly instead of running the service, and marks the
        // download finished.
        obb.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertTrue(ObbActivity.isCompleted());
        assertTrue(main.isADCDone());
        assertTrue(obb.isFinishing());
    }
}
