/*
 * Stand-in for the game's native engine (libgame), which is not in this repository.
 * It holds one JNI function for each native method that the Java layer calls. Each one logs its
 * name and its arguments through android.util.Log with the tag "engine" (a byte[] as its length
 * and its text) and answers as an engine that draws nothing would: the viewport is the whole
 * window at scale 1, Back and Menu are never taken, and the Flurry id is a fixed one.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static int window_width = 0;
static int window_height = 0;

static void engine_log(JNIEnv *env, const char *format, ...)
{
    char message[8192];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "engine");
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into out ("null" for null). */
static const char *text_of(JNIEnv *env, jstring value, char *out, size_t size)
{
    if (value == NULL) {
        snprintf(out, size, "null");
        return out;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return out;
}

/* Writes "length text" of a byte[], with bytes that are not printable ASCII shown as '?'. */
static const char *bytes_of(JNIEnv *env, jbyteArray value, char *out, size_t size)
{
    if (value == NULL) {
        snprintf(out, size, "null");
        return out;
    }
    jsize length = (*env)->GetArrayLength(env, value);
    jbyte *bytes = (*env)->GetByteArrayElements(env, value, NULL);
    int written = snprintf(out, size, "%d ", (int) length);
    for (jsize i = 0; i < length && (size_t) written + 1 < size; i++, written++)
        out[written] = (bytes[i] >= 0x20 && bytes[i] < 0x7f) ? (char) bytes[i] : '?';
    out[written] = '\0';
    (*env)->ReleaseByteArrayElements(env, value, bytes, JNI_ABORT);
    return out;
}

#define FN(type, cls, name) JNIEXPORT type JNICALL Java_com_lornevo_engine_##cls##_##name
#define LOG0(cls, name) FN(void, cls, name)(JNIEnv *env, jclass c) { engine_log(env, #name); }
#define LOG_ID(cls, name, jtype, format) \
    FN(void, cls, name)(JNIEnv *env, jclass c, jtype id) { engine_log(env, #name " " format, id); }
#define LOG_XY(cls, name) \
    FN(void, cls, name)(JNIEnv *env, jclass c, jfloat x, jfloat y) { engine_log(env, #name " %g %g", x, y); }
#define LOG_FINGER(cls, name) \
    FN(void, cls, name)(JNIEnv *env, jclass c, jint finger, jfloat x, jfloat y) \
    { engine_log(env, #name " %d %g %g", finger, x, y); }
#define LOG_STR_INT(cls, name) \
    FN(void, cls, name)(JNIEnv *env, jclass c, jstring s, jint i) \
    { char b[4096]; engine_log(env, #name " %s %d", text_of(env, s, b, sizeof b), i); }
#define LOG_STR_STR(cls, name) \
    FN(void, cls, name)(JNIEnv *env, jclass c, jstring s1, jstring s2) \
    { char b1[2048], b2[2048]; \
      engine_log(env, #name " %s %s", text_of(env, s1, b1, sizeof b1), text_of(env, s2, b2, sizeof b2)); }

/* MainActivity */
FN(void, MainActivity, initEngine)(JNIEnv *env, jobject activity, jstring source, jstring data)
{
    char b1[2048], b2[2048];
    engine_log(env, "initEngine %s %s", text_of(env, source, b1, sizeof b1), text_of(env, data, b2, sizeof b2));
}
FN(jfloat, MainActivity, GetViewportX)(JNIEnv *env, jclass c) { engine_log(env, "GetViewportX"); return 0; }
FN(jfloat, MainActivity, GetViewportY)(JNIEnv *env, jclass c) { engine_log(env, "GetViewportY"); return 0; }
FN(jfloat, MainActivity, GetViewportScaleX)(JNIEnv *env, jclass c) { engine_log(env, "GetViewportScaleX"); return 1; }
FN(jfloat, MainActivity, GetViewportScaleY)(JNIEnv *env, jclass c) { engine_log(env, "GetViewportScaleY"); return 1; }
FN(jfloat, MainActivity, GetViewportWidth)(JNIEnv *env, jclass c)
{
    engine_log(env, "GetViewportWidth");
    return (jfloat) window_width;
}
FN(jfloat, MainActivity, GetViewportHeight)(JNIEnv *env, jclass c)
{
    engine_log(env, "GetViewportHeight");
    return (jfloat) window_height;
}
LOG_XY(MainActivity, onTouchDown)
LOG_XY(MainActivity, onTouchMove)
LOG_XY(MainActivity, onTouchUp)
LOG_XY(MainActivity, onDoubleTap)
LOG_ID(MainActivity, onOrientationChange, jint, "%d")
LOG_FINGER(MainActivity, onMultipleTouchDown)
LOG_FINGER(MainActivity, onMultipleTouchUp)
LOG_FINGER(MainActivity, onMultipleTouchMove)
LOG0(MainActivity, onStartMultipleTouchSend)
LOG0(MainActivity, onEndMultipleTouchSend)
LOG_ID(MainActivity, onDialogOk, jlong, "%lld")
LOG_ID(MainActivity, onDialogCancel, jlong, "%lld")
LOG_ID(MainActivity, onDialogError, jlong, "%lld")
FN(void, MainActivity, onHttpComplete)(JNIEnv *env, jclass c, jint id, jbyteArray data)
{
    char b[8000];
    engine_log(env, "onHttpComplete %d %s", id, bytes_of(env, data, b, sizeof b));
}
LOG_ID(MainActivity, onHttpError, jint, "%d")
FN(jboolean, MainActivity, onMenuKeyDown)(JNIEnv *env, jclass c) { engine_log(env, "onMenuKeyDown"); return JNI_FALSE; }
FN(jboolean, MainActivity, onBackKeyDown)(JNIEnv *env, jclass c) { engine_log(env, "onBackKeyDown"); return JNI_FALSE; }
LOG0(MainActivity, render)
FN(void, MainActivity, initWindow)(JNIEnv *env, jclass c, jint width, jint height)
{
    window_width = width;
    window_height = height;
    engine_log(env, "initWindow %d %d", width, height);
}
FN(void, MainActivity, onWindowChanged)(JNIEnv *env, jclass c, jint width, jint height)
{
    window_width = width;
    window_height = height;
    engine_log(env, "onWindowChanged %d %d", width, height);
}
LOG0(MainActivity, killWindow)
LOG0(MainActivity, onApplicationPause)
LOG0(MainActivity, onApplicationResume)
FN(void, MainActivity, amazonPaymentResult)(JNIEnv *env, jclass c, jint result, jstring id)
{
    char b[2048];
    engine_log(env, "amazonPaymentResult %d %s", result, text_of(env, id, b, sizeof b));
}
FN(void, MainActivity, onDidAccelerate)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
    engine_log(env, "onDidAccelerate %g %g %g", x, y, z);
}

/* FlurryHelper */
FN(jstring, FlurryHelper, GetFlurryId)(JNIEnv *env, jclass c)
{
    engine_log(env, "GetFlurryId");
    return (*env)->NewStringUTF(env, "ENGINE-FLURRY-ID");
}

/* GameFileDownloader */
LOG_ID(GameFileDownloader, onDownloadComplete, jlong, "%lld")
FN(void, GameFileDownloader, onDownloadError)(JNIEnv *env, jclass c, jlong id, jstring message)
{
    char b[4096];
    engine_log(env, "onDownloadError %lld %s", (long long) id, text_of(env, message, b, sizeof b));
}

/* SingleChoiceDialog */
LOG_ID(SingleChoiceDialog, onSingleChoiceDialogOk, jint, "%d")
LOG0(SingleChoiceDialog, onSingleChoiceDialogError)
LOG0(SingleChoiceDialog, onSingleChoiceDialogCanceled)

/* FBConnect */
LOG_ID(FBConnect, onLoginCompleted, jint, "%d")
LOG_ID(FBConnect, onLoginError, jint, "%d")
LOG_ID(FBConnect, onLoginCanceled, jint, "%d")
FN(void, FBConnect, onRequestError)(JNIEnv *env, jclass c, jint connect, jint handler, jstring text)
{
    char b[4096];
    engine_log(env, "onRequestError %d %d %s", connect, handler, text_of(env, text, b, sizeof b));
}
FN(void, FBConnect, onRequestLoad)(JNIEnv *env, jclass c, jint connect, jint handler, jstring data)
{
    char b[8000];
    engine_log(env, "onRequestLoad %d %d %s", connect, handler, text_of(env, data, b, sizeof b));
}
FN(void, FBConnect, onRequestLoadBynary)(JNIEnv *env, jclass c, jint connect, jint handler, jbyteArray data)
{
    char b[8000];
    engine_log(env, "onRequestLoadBynary %d %d %s", connect, handler, bytes_of(env, data, b, sizeof b));
}

/* InAppBillingHelper */
LOG_STR_STR(InAppBillingHelper, onPaymentSuccess)
LOG_STR_STR(InAppBillingHelper, onPaymentFailed)
LOG_STR_STR(InAppBillingHelper, onPaymentCanceled)

/* GooglePlayBilling */
LOG_ID(GooglePlayBilling, onIabSetupFinishedStaticCallback, jint, "%d")
LOG_STR_INT(GooglePlayBilling, onIabPaymentResultStaticCallback)
LOG0(GooglePlayBilling, onIabServiceDisconectedStaticCallback)
LOG_STR_INT(GooglePlayBilling, onIabRestoreResultStaticCallback)
