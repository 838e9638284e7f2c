package com.lanvavio.solarflux.gplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

/**
 * Expansion-file download screen. MainWindow starts it when the expansion file is missing; it
 * fetches the file with the APK expansion downloader library and shows the download's state.
 */
public class ObbActivity extends Activity implements IDownloaderClient {
	private static final String TAG = "ObbActivity";

	// Set when the user backs out of this screen; MainWindow.onResume then ends the game.
	public static boolean m_backButtonPressed = false;
	private static boolean s_completed = false;

	private IStub m_downloaderClientStub;
	private TextView m_status;
	private ProgressBar m_progress;

	// True when this is not an OBB build, else only when the expansion file is on storage with
	// the length that the manifest gives.
	public static boolean expansionFilesDelivered(Context _context) {
		if (!MainWindow.isOBBBuild()) {
			return true;
		}
		File obb = new File(MainWindow.s_activity.getOBBPath());
		return obb.exists() && obb.length() == MainWindow.getOBBFileLength();
	}

	public static boolean isCompleted() {
		return s_completed;
	}

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.obb_download);
		m_status = (TextView) findViewById(R.id.obb_status);
		m_progress = (ProgressBar) findViewById(R.id.obb_progress);

		// The download's notification leads back to the game.
		PendingIntent gameIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainWindow.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, gameIntent,
				ObbDownloaderService.class);
		Log.i(TAG, "startDownloadServiceIfRequired: " + startResult);

		m_downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);
		if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
			onDownloadStateChanged(STATE_COMPLETED);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		m_downloaderClientStub.connect(this);
	}

	@Override
	protected void onStop() {
		m_downloaderClientStub.disconnect(this);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		m_backButtonPressed = true;
		finish();
	}

	@Override
	public void onDownloadStateChanged(int _newState) {
		Log.i(TAG, "onDownloadStateChanged: " + _newState);
		switch (_newState) {
		case STATE_COMPLETED:
			s_completed = true;
			finish();
			break;
		case STATE_FAILED_UNLICENSED:
			m_status.setText(R.string.obb_failed_unlicensed);
			break;
		case STATE_FAILED:
			m_status.setText(R.string.obb_failed);
			break;
		case STATE_DOWNLOADING:
			m_status.setText(R.string.obb_downloading);
			break;
		default:
			m_status.setText(R.string.obb_fetching_url);
			break;
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo _progress) {
		m_progress.setProgress((int) (_progress.mOverallProgress * 100 / _progress.mOverallTotal));
	}
}
