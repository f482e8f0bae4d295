// Stand-in for the ad service's ad request settings: holds what the app sets, sends nothing.
package com.google.ads;

public class AdSenseSpec {

	public enum ExpandDirection { BOTTOM }

	public enum AdFormat { FORMAT_300x250 }

	private final String clientId;
	private String companyName;
	private String appName;
	private String keywords;
	private String channel;
	private boolean adTestEnabled;
	private ExpandDirection expandDirection;
	private String colorBackground;
	private AdFormat adFormat;

	public AdSenseSpec(String clientId) {
		this.clientId = clientId;
	}

	public AdSenseSpec setCompanyName(String companyName) {
		this.companyName = companyName;
		return this;
	}

	public AdSenseSpec setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public AdSenseSpec setKeywords(String keywords) {
		this.keywords = keywords;
		return this;
	}

	public AdSenseSpec setChannel(String channel) {
		this.channel = channel;
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
		this.adTestEnabled = adTestEnabled;
		return this;
	}

	public AdSenseSpec setExpandDirection(ExpandDirection expandDirection) {
		this.expandDirection = expandDirection;
		return this;
	}

	public AdSenseSpec setColorBackground(String colorBackground) {
		this.colorBackground = colorBackground;
		return this;
	}

	public AdSenseSpec setAdFormat(AdFormat adFormat) {
		this.adFormat = adFormat;
		return this;
	}
}
