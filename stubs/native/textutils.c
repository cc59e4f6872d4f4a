/* Stand-in for the native library "textutils" that NativeLib loads (not in the tree).
   Every check that NativeLib declares answers false, so the premium features it gates stay locked. */
#include <jni.h>

#define NO(name, ...) JNIEXPORT jboolean JNICALL Java_com_lp_diary_time_lock_feat_cnative_NativeLib_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__) { return JNI_FALSE; }

NO(calculateColorBalance)
NO(calibrateSoundLevel)
NO(checkImageCacheValid)
NO(checkNetworkLatency)
NO(isTextFormattingReady)
NO(optimizeMemoryUsage)
NO(refreshDataMetrics)
NO(updateLayoutParams)
NO(verifyFileIntegrity)
NO(initNetworkBuffer, jstring arg)
NO(optimizeMemoryAllocation, jstring arg)
NO(uploadLog, jstring arg)
NO(validateSystemIntegrity, jstring arg)
NO(prepareUploadLog, jlong size)
