package owg.util.xkb;

/**
 * JNI binding of libX11's XkbSetDetectableAutoRepeat. The library (src/main/c/XkbDetectableAutoRepeat.c)
 * is built next to this class as libXkbDetectableAutoRepeat-linux.so (x86) or -linux64.so (amd64),
 * and must be loaded before the call.
 */
public class XkbDetectableAutoRepeat {
	/**
	 * @param display The X11 Display pointer.
	 * @param detectable Whether held keys should stop producing release/press pairs.
	 * @return Whether the server supports detectable auto-repeat.
	 */
	public static native boolean XkbSetDetectableAutoRepeat(long display, boolean detectable);
}
