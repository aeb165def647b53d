/*
 * Reports whether a key is available, as an enum with stable int codes. From API 23 it loads the
 * named entry from the AndroidKeyStore and counts it as FOUND only if KeyInfo says it sits in
 * secure hardware. Below that it only asks whether RSA keys are hardware bound, so the label plays
 * no part. Any exception becomes UNKNOWN.
 */
package com.oblevex.justinmobile.obscured;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.KeyChain;
import android.security.keystore.KeyInfo;

import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;

public class KeyStoreSupport {

	public enum KeyAvailability {
		/**
		 * Key status could not be determined.
		 */
		UNKNOWN(0),
		/**
		 * Key found.
		 */
		FOUND(1),
		/**
		 * Key not found (missing).
		 */
		MISSING(2);
		
		private final int code;
		
		private KeyAvailability(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return this.code;
		}
		
		/**
		 * Linear search over the values; a code with no match returns null.
		 */
		public static KeyAvailability fromCode(int code) {
			KeyAvailability[] values = KeyAvailability.values();
			for (KeyAvailability value : values) {
				if (value.getCode() == code) {
					return value;
				}
			}
			
			return null;
		}
	}
	
	public static KeyAvailability checkKeyStatus(String keyMaterialLabel) {
		KeyAvailability keyAvailability;
		
		try {
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				if (isKeyInSecureHardware(keyMaterialLabel)) {
					keyAvailability = KeyAvailability.FOUND;
				} else {
					keyAvailability = KeyAvailability.MISSING;
				}
			} else {
		        if (KeyChain.isBoundKeyAlgorithm("RSA"))
		        {
					keyAvailability = KeyAvailability.FOUND;
		        } else {
					keyAvailability = KeyAvailability.MISSING;
		        }
			}
		} catch (Exception e) {
			keyAvailability = KeyAvailability.UNKNOWN;
		}
		
		return keyAvailability;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private static boolean isKeyInSecureHardware(String alias) throws Exception  {
		KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
		ks.load(null);
		
		// For an alias with no entry, getEntry returns null, the cast passes, and getPrivateKey
		// throws, which checkKeyStatus reports as UNKNOWN. An entry of another type fails the cast
		// the same way.
		KeyStore.Entry entry = ks.getEntry(alias, null);
		KeyStore.PrivateKeyEntry pk = (KeyStore.PrivateKeyEntry) entry;
		PrivateKey privateKey = pk.getPrivateKey();
		KeyFactory factory = KeyFactory.getInstance(privateKey.getAlgorithm(),"AndroidKeyStore");
		KeyInfo keyInfo = factory.getKeySpec(privateKey, KeyInfo.class);
		
		return keyInfo.isInsideSecureHardware(); 
	}
}
