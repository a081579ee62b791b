/* Stand-in for the native library randompool_tcandroid (librandompool_tcandroid.so) that
 * com.bratevo.tcandroid.module.tcl.RandomPool loads: the TCL handshake's key pool, made from the seed.
 *
 * The pool is a function of the seed alone, so a TCL server computes the same pool from the seed it sent:
 *   s = 0xcbf29ce484222325 (64-bit, wrapping);  for each seed byte b (0..255): s ^= b; s *= 0x100000001b3;
 *   if s == 0 then s = 1;
 *   for i in 0 .. POOL_SIZE-1:  s ^= s >> 12; s ^= s << 25; s ^= s >> 27;
 *                               pool[i] = top byte of (s * 0x2545f4914f6cdd1d)   (bits 56..63)
 * POOL_SIZE is 65536, longer than any TCL packet (its length field is 16 bits), as the XOR over whole
 * packets needs. An empty or null seed gives the pool of the empty seed. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define POOL_SIZE 65536

JNIEXPORT jbyteArray JNICALL Java_com_bratevo_tcandroid_module_tcl_RandomPool_getRandomPool(JNIEnv *env, jobject thiz,
		jbyteArray seed)
{
	uint64_t s = 0xcbf29ce484222325ULL;
	jbyteArray result;
	jbyte *pool;
	int i;

	(void) thiz;
	if (seed != NULL) {
		jsize n = (*env)->GetArrayLength(env, seed);
		jbyte *b = (*env)->GetByteArrayElements(env, seed, NULL);
		if (b == NULL)
			return NULL;
		for (i = 0; i < n; i++) {
			s ^= (uint8_t) b[i];
			s *= 0x100000001b3ULL;
		}
		(*env)->ReleaseByteArrayElements(env, seed, b, JNI_ABORT);
	}
	if (s == 0)
		s = 1;

	pool = (jbyte *) malloc(POOL_SIZE);
	if (pool == NULL)
		return NULL;
	for (i = 0; i < POOL_SIZE; i++) {
		s ^= s >> 12;
		s ^= s << 25;
		s ^= s >> 27;
		pool[i] = (jbyte) ((s * 0x2545f4914f6cdd1dULL) >> 56);
	}
	result = (*env)->NewByteArray(env, POOL_SIZE);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, POOL_SIZE, pool);
	free(pool);
	return result;
}
