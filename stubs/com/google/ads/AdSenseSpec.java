// Stand-in for the ad service's ad request settings: takes what the app sets, sends nothing.
package com.google.ads;

public class AdSenseSpec {

	public enum ExpandDirection { BOTTOM }

	public enum AdFormat { FORMAT_300x250 }

	public AdSenseSpec(String clientId) {
	}

	public AdSenseSpec setCompanyName(String companyName) {
		return this;
	}

	public AdSenseSpec setAppName(String appName) {
		return this;
	}

	public AdSenseSpec setKeywords(String keywords) {
		return this;
	}

	public AdSenseSpec setChannel(String channel) {
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
		return this;
	}

	public AdSenseSpec setExpandDirection(ExpandDirection expandDirection) {
		return this;
	}

	public AdSenseSpec setColorBackground(String colorBackground) {
		return this;
	}

	public AdSenseSpec setAdFormat(AdFormat adFormat) {
		return this;
	}
}
