/* Stand-in for the gift/offerwall ad service's listener. */
package com.rentevo.nexus2.cpi;

import org.json.JSONObject;

public interface RentevoGiftListener {
	void onGetGift(JSONObject gift);

	void onGetGiftFailed(String errorMessage);
}
