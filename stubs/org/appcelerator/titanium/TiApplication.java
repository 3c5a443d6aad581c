// Stand-in for the JavaScript runtime's TiApplication, which no registry serves: it keeps the
// running application and gives its deploy type.
package org.appcelerator.titanium;

import android.app.Application;

public abstract class TiApplication extends Application
{
	public interface AppInfo
	{
		String getDeployType();
	}

	private static TiApplication instance;

	public TiApplication()
	{
		instance = this;
	}

	public static TiApplication getInstance()
	{
		return instance;
	}

	public abstract AppInfo getAppInfo();
}
