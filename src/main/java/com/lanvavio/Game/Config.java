/*
 * Holds static settings that other code reads: storage paths, on/off flags with identifiers for
 * several ad and analytics services, and an OBB public key and salt returned through getters. The
 * fields are public and not final, so any caller can change them at run time.
 */
package com.lanvavio.Game;

public class Config
{
	public static String s_sdcardDir = "/mnt/sdcard/sf";
	public static String s_obbBackupDir = "Android/com.lanvavio.o51/";

	/**
	 * Each enable flag is followed by the identifiers for the same service.
	 */
	public static boolean s_enableAdColony = true;
	public static String s_adColonyAppId = "YOUR_ADCOLONY_APP_ID";
	public static String[] s_adColonyZones = {"YOUR_ADCOLONY_ZONE_ID_1",
													"YOUR_ADCOLONY_ZONE_ID_2"};

	public static boolean s_enableApplifier = false;	
	public static String s_applifierAppId = "YOUR_APPLIFIER_APP_ID";

	public static boolean s_enableChartBoost = true;	
	public static String s_chartBoostAppId = "YOUR_CHARTBOOST_APP_ID";
	public static String s_chartBoostAppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

	public static boolean s_enableParse = false;	
	public static String s_parseKey1 = "YOUR_PARSE_APPLICATION_ID";
	public static String s_parseKey2 = "YOUR_PARSE_CLIENT_KEY";

	public static boolean s_enableFlurry = true;	
	public static boolean s_enableFlurryAds = false;	
	public static String s_flurryKey = "YOUR_FLURRY_API_KEY";

    // You must use the public key belonging to your publisher account
    public static String getOBBPublicKey()
	{
		String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		return publicKey;
    }

	// You should also modify this salt
	private static final byte[] SALT = new byte[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	/**
	 * Returns the array itself, not a copy, so a caller writing into it changes the salt for every
	 * later call.
	 */
	public static byte[] getOBBSALT() { return SALT; } 
}
