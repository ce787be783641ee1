/* JNI library for owg.util.xkb.XkbDetectableAutoRepeat: calls libX11's XkbSetDetectableAutoRepeat. */
#include <jni.h>
#include <stdint.h>
#include <X11/XKBlib.h>

JNIEXPORT jboolean JNICALL Java_owg_util_xkb_XkbDetectableAutoRepeat_XkbSetDetectableAutoRepeat(
		JNIEnv *env, jclass cls, jlong display, jboolean detectable) {
	Bool supported = False;
	XkbSetDetectableAutoRepeat((Display *) (intptr_t) display, detectable ? True : False, &supported);
	return supported ? JNI_TRUE : JNI_FALSE;
}
