/*
 * Preference store named cloudCoreDao that holds CloudFacade's verify time and success values.
 */
package com.bridera.support.cloud;

import com.bridera.support.locator.PrefsStore;

public class CloudCoreDao extends PrefsStore {

	@Override
	public String getPrefsName() {
		return "cloudCoreDao";
	}

}
