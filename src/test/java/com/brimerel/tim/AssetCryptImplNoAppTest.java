package com.brimerel.tim;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Outside Robolectric no TiApplication runs, so the debugger check is skipped.
public class AssetCryptImplNoAppTest
{
	@Test
	public void readsWithoutRunningApplication()
	{
		assertEquals(3168, new AssetCryptImpl().readAsset("app.js").length());
	}
}
