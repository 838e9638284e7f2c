package com.lanvavio.solarflux.gplay;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.lanvavio.Game.Config;

/**
 * The expansion downloader's service for this game: it gives the library the publisher's licence
 * key and salt from Config.
 */
public class ObbDownloaderService extends DownloaderService {
	@Override
	public String getPublicKey() {
		return Config.getOBBPublicKey();
	}

	@Override
	public byte[] getSALT() {
		return Config.getOBBSALT();
	}
}
