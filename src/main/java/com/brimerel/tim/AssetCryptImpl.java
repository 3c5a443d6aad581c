/*
 * Serves bundled app scripts and JSON from one packed byte block. A fixed table maps each asset
 * path to an offset and length in that block, and readAsset slices that range out through a
 * reflective call to TiVerify and returns it as a String. Both static fields are filled at class
 * load, the byte block first, so a failed resource read stops the class from initializing. In
 * production builds with a debugger attached, a read ends the process before any lookup.
 */
package com.brimerel.tim;

import android.os.Debug;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;

public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
	/**
	 * Decoding as ISO-8859-1 and encoding back maps each byte to one char and back unchanged, so
	 * offsets in the table below index raw bytes.
	 */
	private static final byte[] assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();

	/**
	 * Declared after assetsBytes, so static initialization loads the block before the table. The
	 * unmodifiable wrapper keeps lookups read-only.
	 */
	private static final Map<String, Range> assets = initAssets();
	private static Map<String, Range> initAssets()
	{
		final Map<String, Range> assets = new HashMap<String, Range>();
		// Ranges are packed end to end, so each offset is the previous offset plus its length. For
		// example, 0 + 128 = 128 for alloy/animation.js and 128 + 1968 = 2096 for alloy/moment.js,
		// and the table ends at 254768 + 192 = 254960. A repeated path would silently replace the
		// earlier entry.
		assets.put("alloy/CFG.js", new Range(0, 128));
		assets.put("alloy/animation.js", new Range(128, 1968));
		assets.put("alloy/moment.js", new Range(2096, 28656));
		assets.put("app.js", new Range(30752, 3168));
		assets.put("Glyphs.js", new Range(33920, 47776));
		assets.put("IconicFont.js", new Range(81696, 448));
		assets.put("alloy/backbone.js", new Range(82144, 16416));
		assets.put("alloy/constants.js", new Range(98560, 5168));
		assets.put("alloy/controllers/BaseController.js", new Range(103728, 1824));
		assets.put("alloy/controllers/detailView.js", new Range(105552, 8288));
		assets.put("alloy/controllers/home.js", new Range(113840, 6592));
		assets.put("alloy/controllers/index.js", new Range(120432, 5360));
		assets.put("alloy/controllers/listFeed.js", new Range(125792, 5296));
		assets.put("alloy/controllers/logged.js", new Range(131088, 4592));
		assets.put("alloy/controllers/sendEmail.js", new Range(135680, 864));
		assets.put("alloy/controllers/settings.js", new Range(136544, 6992));
		assets.put("alloy/controllers/settingstab.js", new Range(143536, 1616));
		assets.put("alloy/controllers/sidemenu.js", new Range(145152, 6432));
		assets.put("alloy/models/Message.js", new Range(151584, 544));
		assets.put("alloy/styles/detailView.js", new Range(152128, 2800));
		assets.put("alloy/styles/home.js", new Range(154928, 1232));
		assets.put("alloy/styles/index.js", new Range(156160, 720));
		assets.put("alloy/styles/listFeed.js", new Range(156880, 1952));
		assets.put("alloy/styles/logged.js", new Range(158832, 2096));
		assets.put("alloy/styles/sendEmail.js", new Range(160928, 80));
		assets.put("alloy/styles/settings.js", new Range(161008, 1408));
		assets.put("alloy/styles/settingstab.js", new Range(162416, 384));
		assets.put("alloy/styles/sidemenu.js", new Range(162800, 2464));
		assets.put("alloy/sync/localStorage.js", new Range(165264, 1104));
		assets.put("alloy/sync/properties.js", new Range(166368, 1104));
		assets.put("alloy/sync/restapi.js", new Range(167472, 5904));
		assets.put("alloy/sync/sql.js", new Range(173376, 7312));
		assets.put("alloy/underscore.js", new Range(180688, 13488));
		assets.put("alloy/widget.js", new Range(194176, 800));
		assets.put("alloy/widgets/nl.fokkezb.drawer/controllers/widget.js", new Range(194976, 2688));
		assets.put("alloy/widgets/nl.fokkezb.drawer/styles/widget.js", new Range(197664, 192));
		assets.put("alloy/widgets/nl.fokkezb.loading/controllers/progress.js", new Range(197856, 1616));
		assets.put("alloy/widgets/nl.fokkezb.loading/controllers/widget.js", new Range(199472, 1136));
		assets.put("alloy/widgets/nl.fokkezb.loading/controllers/window.js", new Range(200608, 4048));
		assets.put("alloy/widgets/nl.fokkezb.loading/styles/progress.js", new Range(204656, 304));
		assets.put("alloy/widgets/nl.fokkezb.loading/styles/widget.js", new Range(204960, 192));
		assets.put("alloy/widgets/nl.fokkezb.loading/styles/window.js", new Range(205152, 1520));
		assets.put("alloy/widgets/nl.fokkezb.pullToRefresh/controllers/widget.js", new Range(206672, 1488));
		assets.put("alloy/widgets/nl.fokkezb.pullToRefresh/styles/widget.js", new Range(208160, 208));
		assets.put("alloy.js", new Range(208368, 6560));
		assets.put("helpers/xhr.js", new Range(214928, 4528));
		assets.put("logger.js", new Range(219456, 832));
		assets.put("push.js", new Range(220288, 2336));
		assets.put("pushActions.js", new Range(222624, 16));
		assets.put("tools.js", new Range(222640, 3088));
		assets.put("xp.ui.js", new Range(225728, 64));
		assets.put("ti.cloud.js", new Range(225792, 28048));
		assets.put("com.alcoapps.normalizations.js", new Range(253840, 928));
		assets.put("_app_props_.json", new Range(254768, 192));
		return Collections.unmodifiableMap(assets);
	}

	// reads the data block shipped beside this class, one char per byte
	private static String initAssetsBytes()
	{
		try (InputStream in = AssetCryptImpl.class.getResourceAsStream("assets.bin")) {
			return new String(in.readAllBytes(), Charset.forName("ISO-8859-1"));
		} catch (IOException e) {
			// An I/O failure here escapes static initialization, so the class fails to load rather
			// than serving from an empty block.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public String readAsset(String path)
	{
		// refuse to serve assets to an attached debugger in production builds
		final TiApplication tiApp = TiApplication.getInstance();
		// The null check lets reads go ahead without the guard when no application instance is
		// available.
		if (tiApp != null && "production".equals(tiApp.getAppInfo().getDeployType()) && Debug.isDebuggerConnected()) {
			Log.e("AssetCryptImpl", "Illegal State. Exit.");
			System.exit(1);
		}

		// Paths must match the table keys exactly, such as alloy/controllers/index.js. An unknown
		// path yields null, while a failed decode yields an empty string from the empty array.
		final Range range = assets.get(path);
		// new String(byte[]) uses the platform default charset, which is UTF-8 on Android.
		return (range == null) ? null : new String(filterDataInRange(assetsBytes, range.offset, range.length));
	}

	// decodes the asset slice through TiVerify, looked up by reflection
	private static byte[] filterDataInRange(byte[] data, int offset, int len)
	{
		// Stays empty if any step below throws, so callers get zero bytes instead of an exception.
		byte[] d = new byte[0];
		try {
			Class<?> clazz = Class.forName("org.appcelerator.titanium.TiVerify");
			Method method = clazz.getMethod("filterDataInRange", data.getClass(), int.class, int.class);
			// The method is looked up with one byte[] and two int parameters. Method.invoke
			// ignores the receiver argument when the target method is static.
			d = (byte[]) method.invoke(clazz, data, offset, len);
		} catch (Exception e) {
			// Catches class and method lookup failures, access errors, cast failures and
			// exceptions thrown inside the invoked method alike.
			Log.e("AssetCryptImpl", "Unable to load asset data.", e);
		}
		return d;
	}

	/**
	 * Records where one asset starts in assetsBytes and how many bytes it spans. Only the
	 * constructor sets the fields.
	 */
	private static class Range
	{
		int offset;
		int length;

		public Range(int offset, int length)
		{
			this.offset = offset;
			this.length = length;
		}
	}
}
