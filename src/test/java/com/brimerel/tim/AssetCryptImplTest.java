/*
 * Tests read assets through KrollAssetHelper, whose reader TimApplication registers when
 * Robolectric starts the app, and check what comes back for known and unknown paths. Two tests
 * swap in shadows: one makes the decoder throw, one reports an attached debugger. Each expected
 * log is read from ShadowLog under the tag AssetCryptImpl.
 */
package com.brimerel.tim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Debug;
import java.security.Permission;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiVerify;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.ShadowLog;

// The application is started from the manifest, so the runtime reads through TimApplication's reader.
@RunWith(RobolectricTestRunner.class)
public class AssetCryptImplTest
{
	@Test
	public void knownPathsReadTheirRange()
	{
		assertEquals(128, KrollAssetHelper.readAsset("alloy/CFG.js").length());
		assertEquals(7312, KrollAssetHelper.readAsset("alloy/sync/sql.js").length());
		assertEquals(192, KrollAssetHelper.readAsset("_app_props_.json").length());
	}

	@Test
	public void unknownPathsReadNull()
	{
		// Matching is exact: app.js reads, but a capitalised name or a leading slash reads null.
		assertNull(KrollAssetHelper.readAsset("App.js"));
		assertNull(KrollAssetHelper.readAsset("/app.js"));
		assertNull(KrollAssetHelper.readAsset("missing.js"));
	}

	@Implements(TiVerify.class)
	public static class FailingTiVerify
	{
		@Implementation
		protected static byte[] filterDataInRange(byte[] data, int offset, int length)
		{
			throw new IllegalStateException("bad data");
		}
	}

	/**
	 * Robolectric shadows only classes it instruments, so TiVerify's package must be listed for
	 * FailingTiVerify to apply.
	 */
	@Test
	@Config(shadows = FailingTiVerify.class, instrumentedPackages = "org.appcelerator.titanium")
	public void failedDecodingReadsEmptyAndLogs()
	{
		// A decoding failure yields an empty string rather than null, unlike an unknown path.
		assertEquals("", KrollAssetHelper.readAsset("app.js"));
		assertEquals("Unable to load asset data.", ShadowLog.getLogsForTag("AssetCryptImpl").get(0).msg);
	}

	@Implements(Debug.class)
	public static class AttachedDebug extends ShadowDebug
	{
		@Implementation
		protected static boolean isDebuggerConnected()
		{
			return true;
		}
	}

	@Test
	@Config(shadows = AttachedDebug.class)
	@SuppressWarnings("removal")
	public void attachedDebuggerEndsProductionBuild()
	{
		// catch the exit instead of ending the test run
		System.setSecurityManager(new SecurityManager()
		{
			// Granting every other permission lets the finally block remove this manager again.
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try {
			KrollAssetHelper.readAsset("app.js");
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 1", e.getMessage());
		} finally {
			// Removing the manager keeps later tests from having their exits turned into
			// exceptions.
			System.setSecurityManager(null);
		}
		// The log is checked after the exit is caught, so it was written before exit was called.
		assertEquals("Illegal State. Exit.", ShadowLog.getLogsForTag("AssetCryptImpl").get(0).msg);
	}
}
