/* Stand-in for the native library webrtc_audio_processing (libwebrtc_audio_processing.so) behind
 * com.norlebex.intercom.process.AcousticEchoProcess: keeps the settings it is given and passes the
 * near-end audio through unchanged (no echo cancelling, noise suppression or gain control). */
#include <jni.h>

static int g_aecm, g_cng, g_ns, g_agc, g_agcTarget;

JNIEXPORT void JNICALL Java_com_norlebex_intercom_process_AcousticEchoProcess_reset(JNIEnv *env, jclass clazz,
		jint aecm, jint cng, jint nsModeNum, jint agc, jint agc_target_dbfs)
{
	(void) env; (void) clazz;
	g_aecm = aecm;
	g_cng = cng;
	g_ns = nsModeNum;
	g_agc = agc;
	g_agcTarget = agc_target_dbfs;
}

JNIEXPORT void JNICALL Java_com_norlebex_intercom_process_AcousticEchoProcess_init(JNIEnv *env, jclass clazz)
{
	(void) env; (void) clazz;
}

/* The far-end (speaker) audio is only the echo reference; a pass-through has no use for it. */
JNIEXPORT void JNICALL Java_com_norlebex_intercom_process_AcousticEchoProcess_bufferFarend(JNIEnv *env, jclass clazz,
		jshortArray farend, jint size)
{
	(void) env; (void) clazz; (void) farend; (void) size;
}

/* Copies the first size samples of nearend into processed (bounded by both arrays). */
JNIEXPORT void JNICALL Java_com_norlebex_intercom_process_AcousticEchoProcess_process(JNIEnv *env, jclass clazz,
		jshortArray nearend, jshortArray processed, jint size)
{
	jsize n;
	jshort *in;

	(void) clazz;
	if (nearend == NULL || processed == NULL || size <= 0)
		return;
	n = (*env)->GetArrayLength(env, nearend);
	if ((*env)->GetArrayLength(env, processed) < n)
		n = (*env)->GetArrayLength(env, processed);
	if (size < n)
		n = size;
	in = (*env)->GetShortArrayElements(env, nearend, NULL);
	if (in == NULL)
		return;
	(*env)->SetShortArrayRegion(env, processed, 0, n, in);
	(*env)->ReleaseShortArrayElements(env, nearend, in, JNI_ABORT);
}
