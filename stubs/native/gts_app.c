/*
 * Stand-in for the game engine's native library libgts_app_1.3.5.so. It implements every native
 * method that the Java side declares and only records what it receives: each call is printed on
 * stdout as "engine <- Class.method(args)" and kept until org.cocos2dx.lib.EngineStandIn.drain()
 * takes it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *received = NULL;
static size_t used = 0, size = 0;

static void record(const char *format, ...)
{
	char line[4096];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line - 1, format, args);
	va_end(args);
	strcat(line, "\n");
	printf("engine <- %s", line);
	fflush(stdout);
	pthread_mutex_lock(&lock);
	size_t n = strlen(line);
	if (used + n + 1 > size) {
		size = (used + n + 1) * 2;
		received = realloc(received, size);
	}
	memcpy(received + used, line, n + 1);
	used += n;
	pthread_mutex_unlock(&lock);
}

/* Records a call with one String argument (null as "null"). */
static void record_string(JNIEnv *env, const char *method, jstring value)
{
	if (value == NULL) {
		record("%s(null)", method);
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	record("%s(\"%s\")", method, chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_lib_EngineStandIn_drain(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	jstring all = (*env)->NewStringUTF(env, received == NULL ? "" : received);
	used = 0;
	if (received != NULL) received[0] = 0;
	pthread_mutex_unlock(&lock);
	return all;
}

/* org.cocos2dx.lib.Cocos2dxMessages */
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxMessages_SendMessageToNativeI(JNIEnv *env, jclass cls, jint action, jint data)
{
	record("Cocos2dxMessages.SendMessageToNativeI(%d, %d)", action, data);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxMessages_SendMessageToNativeS(JNIEnv *env, jclass cls, jint action, jstring data)
{
	char method[64];
	snprintf(method, sizeof method, "Cocos2dxMessages.SendMessageToNativeS(%d, ", action);
	if (data == NULL) {
		record("%snull)", method);
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, data, NULL);
	record("%s\"%s\")", method, chars);
	(*env)->ReleaseStringUTFChars(env, data, chars);
}

/* peldelin.AddOn.GTActivity */
JNIEXPORT void JNICALL Java_peldelin_AddOn_GTActivity_callTapSuccessFunction(JNIEnv *env, jclass cls, jint point)
{
	record("GTActivity.callTapSuccessFunction(%d)", point);
}

JNIEXPORT void JNICALL Java_peldelin_AddOn_GTActivity_callTapFailedFunction(JNIEnv *env, jclass cls)
{
	record("GTActivity.callTapFailedFunction()");
}

JNIEXPORT void JNICALL Java_peldelin_AddOn_GTActivity_callBillingSuccessFunction(JNIEnv *env, jclass cls, jstring message)
{
	record_string(env, "GTActivity.callBillingSuccessFunction", message);
}

JNIEXPORT void JNICALL Java_peldelin_AddOn_GTActivity_callBillingFailedFunction(JNIEnv *env, jclass cls, jstring message)
{
	record_string(env, "GTActivity.callBillingFailedFunction", message);
}

JNIEXPORT void JNICALL Java_peldelin_AddOn_GTActivity_callSystemBtn0Function(JNIEnv *env, jclass cls)
{
	record("GTActivity.callSystemBtn0Function()");
}

JNIEXPORT void JNICALL Java_peldelin_AddOn_GTActivity_callSystemBtn1Function(JNIEnv *env, jclass cls)
{
	record("GTActivity.callSystemBtn1Function()");
}

JNIEXPORT void JNICALL Java_peldelin_AddOn_GTActivity_returnSuccess(JNIEnv *env, jclass cls, jint result)
{
	record("GTActivity.returnSuccess(%d)", result);
}

JNIEXPORT void JNICALL Java_peldelin_AddOn_GTActivity_playVideoOnComplete(JNIEnv *env, jclass cls, jint result)
{
	record("GTActivity.playVideoOnComplete(%d)", result);
}

/* peldelin.AddOn.GTNetManager */
JNIEXPORT void JNICALL Java_peldelin_AddOn_GTNetManager_callCheckVersionCallBack(JNIEnv *env, jclass cls, jstring info)
{
	record_string(env, "GTNetManager.callCheckVersionCallBack", info);
}

JNIEXPORT void JNICALL Java_peldelin_AddOn_GTNetManager_onCheckVersionSuccessed(JNIEnv *env, jclass cls, jstring info)
{
	record_string(env, "GTNetManager.onCheckVersionSuccessed", info);
}

JNIEXPORT void JNICALL Java_peldelin_AddOn_GTNetManager_onCheckVersionFailed(JNIEnv *env, jclass cls, jstring info)
{
	record_string(env, "GTNetManager.onCheckVersionFailed", info);
}

JNIEXPORT void JNICALL Java_peldelin_AddOn_GTNetManager_onGetDownloadListSuccessed(JNIEnv *env, jclass cls, jstring info)
{
	record_string(env, "GTNetManager.onGetDownloadListSuccessed", info);
}

JNIEXPORT void JNICALL Java_peldelin_AddOn_GTNetManager_onGetDownloadListFailed(JNIEnv *env, jclass cls, jstring info)
{
	record_string(env, "GTNetManager.onGetDownloadListFailed", info);
}

/* peldelin.AddOn.GTWebView */
JNIEXPORT void JNICALL Java_peldelin_AddOn_GTWebView_closedJni(JNIEnv *env, jclass cls)
{
	record("GTWebView.closedJni()");
}

/* peldelin.AddOn.GTInputTextField */
JNIEXPORT void JNICALL Java_peldelin_AddOn_GTInputTextField_uploadEditTextToJni(JNIEnv *env, jclass cls, jstring info)
{
	record_string(env, "GTInputTextField.uploadEditTextToJni", info);
}
