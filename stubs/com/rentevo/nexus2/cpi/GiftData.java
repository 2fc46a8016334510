/* Stand-in for the gift/offerwall ad service's state. */
package com.rentevo.nexus2.cpi;

public class GiftData {
	public static boolean isOfferwallEnabled;
}
