package com.brimerel.tim;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;

// The app's start: registers its asset reader with the runtime.
public class TimApplication extends TiApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());
	}

	// the assets are encrypted for a production build
	@Override
	public AppInfo getAppInfo()
	{
		return () -> "production";
	}
}
