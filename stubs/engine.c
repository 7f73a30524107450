/* Stand-in for the cocos2d-x engine's native library (libcocos2dlua.so), not the engine.
 * It answers AppActivity's two native calls with fixed values:
 * nativeIsLandScape: false (the game runs in portrait), nativeIsDebug: true (a debug build). */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsLandScape(JNIEnv *env, jclass cls) {
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsDebug(JNIEnv *env, jclass cls) {
	return JNI_TRUE;
}
