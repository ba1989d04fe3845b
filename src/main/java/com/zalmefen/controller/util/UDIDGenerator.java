/*
 * Builds an identifier by appending a random nine-digit number to the current Unix time in whole
 * seconds.
 */
package com.zalmefen.controller.util;

public class UDIDGenerator {

	
	/**
	 * Generates an UDID
	 * @return UDID
	 */
	 
	public final String generateUDID(){		
		final long PREFFIX = System.currentTimeMillis()/1000L;
		
		return  new StringBuilder(String.valueOf(PREFFIX))
							.append(getRandomNumber(100000000,999999999)).toString();
					 
	}

	/**
	 * Generates a random number
	 */
	public int getRandomNumber(int imin, int imax) {
	    // Returns a value from imin to imax, both inclusive.
	    return (int)Math.floor(Math.random() * (imax - imin + 1)) + imin;
	}
}
