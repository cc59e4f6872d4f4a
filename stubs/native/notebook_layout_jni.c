/* Stand-in for the native library "notebook_layout_jni" (the notebook layout engine and its image
   helpers, not in the tree), loaded by NativeLayout, PNGRegionDecoder, CoverRenderer and
   YearImprint. It lays out nothing: no result, no stream, nothing decoded; CoverRenderer's pressed
   and YearImprint's fields calls hand back the pixels they got. */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_dev_obtafen_core_NativeLayout_execute(JNIEnv *env, jobject self, jbyteArray request) { return NULL; }
JNIEXPORT jlong JNICALL Java_dev_obtafen_core_NativeLayout_createStream(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jbyteArray JNICALL Java_dev_obtafen_core_NativeLayout_appendStream(JNIEnv *env, jobject self, jlong engine, jbyteArray chunk, jobject sink) { return NULL; }
JNIEXPORT jbyteArray JNICALL Java_dev_obtafen_core_NativeLayout_finishStream(JNIEnv *env, jobject self, jlong engine, jobject sink) { return NULL; }
JNIEXPORT jbyteArray JNICALL Java_dev_obtafen_core_NativeLayout_checkpointStream(JNIEnv *env, jobject self, jlong engine) { return NULL; }
JNIEXPORT jlong JNICALL Java_dev_obtafen_core_NativeLayout_resumeStream(JNIEnv *env, jobject self, jbyteArray data) { return 0; }
JNIEXPORT void JNICALL Java_dev_obtafen_core_NativeLayout_destroyStream(JNIEnv *env, jobject self, jlong engine) {}

JNIEXPORT jboolean JNICALL Java_dev_obtafen_ui_PNGRegionDecoder_decode(JNIEnv *env, jobject self, jbyteArray data, jint left, jint top, jint right, jint bottom, jobject output, jobject cancel) { return JNI_FALSE; }

static jintArray copy_pixels(JNIEnv *env, jintArray argb) {
    jsize n = (*env)->GetArrayLength(env, argb);
    jintArray out = (*env)->NewIntArray(env, n);
    jint *pixels = (*env)->GetIntArrayElements(env, argb, NULL);
    (*env)->SetIntArrayRegion(env, out, 0, n, pixels);
    (*env)->ReleaseIntArrayElements(env, argb, pixels, JNI_ABORT);
    return out;
}

JNIEXPORT jintArray JNICALL Java_dev_obtafen_ui_CoverRenderer_pressed(JNIEnv *env, jobject self, jintArray texture, jint tw, jint th, jintArray leather, jint lw, jint lh, jdoubleArray p) { return copy_pixels(env, texture); }

JNIEXPORT jintArray JNICALL Java_dev_obtafen_ui_YearImprint_fields(JNIEnv *env, jobject self, jintArray argb, jint width, jint height, jdouble scale) {
    return copy_pixels(env, argb);
}
