// Stand-in for the JavaScript runtime's asset decoder, which no registry serves. The app's assets
// are hidden from a reader and this project writes no working decoder: it decodes nothing and
// hands back the bytes of the range as they are. A range outside the data throws.
package org.appcelerator.titanium;

public class TiVerify
{
	public static byte[] filterDataInRange(byte[] data, int offset, int length)
	{
		final byte[] range = new byte[length];
		System.arraycopy(data, offset, range, 0, length);
		return range;
	}
}
