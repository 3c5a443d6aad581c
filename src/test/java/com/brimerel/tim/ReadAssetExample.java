package com.brimerel.tim;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The README's start: does the runtime's part, asking for each path in -Dasset (comma-separated).
@RunWith(RobolectricTestRunner.class)
public class ReadAssetExample
{
	@Test
	public void readAssets()
	{
		for (String path : System.getProperty("asset", "app.js").split(",")) {
			final String data = KrollAssetHelper.readAsset(path);
			System.out.println(path + ": " + (data == null ? "null" : data.length() + " chars"));
		}
	}
}
