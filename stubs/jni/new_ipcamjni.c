/* Stand-in for the native library new_ipcamjni (libnew_ipcamjni.so) that
 * com.bratevo.tcandroid.module.ipcam.data.IPCamProvision loads: finds a camera's IPv4 address by its MAC.
 * It looks the MAC up in the kernel's neighbour (ARP) table, /proc/net/arp, and answers "" when the MAC
 * is not there (no camera search protocol of its own). */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>

/* encData is the MAC as "AA:BB:CC:DD:EE:FF"; authID (the camera's index) plays no part in the look-up. */
JNIEXPORT jstring JNICALL Java_com_bratevo_tcandroid_module_ipcam_data_IPCamProvision_getIPStringByMac(JNIEnv *env,
		jobject thiz, jint authID, jstring encData)
{
	char found[64] = "";
	const char *mac;
	FILE *f;

	(void) thiz; (void) authID;
	if (encData == NULL)
		return (*env)->NewStringUTF(env, "");
	mac = (*env)->GetStringUTFChars(env, encData, NULL);
	if (mac == NULL)
		return NULL;

	f = fopen("/proc/net/arp", "r");
	if (f != NULL) {
		char line[256];
		/* first line: column titles */
		if (fgets(line, sizeof(line), f) != NULL) {
			while (fgets(line, sizeof(line), f) != NULL) {
				char ip[64], hwType[32], flags[32], hw[64];
				unsigned int nFlags = 0;
				if (sscanf(line, "%63s %31s %31s %63s", ip, hwType, flags, hw) != 4)
					continue;
				sscanf(flags, "%x", &nFlags);
				/* 0x2 = complete entry; incomplete ones carry 00:00:00:00:00:00 */
				if ((nFlags & 0x2) == 0)
					continue;
				if (strcasecmp(hw, mac) == 0) {
					snprintf(found, sizeof(found), "%s", ip);
					break;
				}
			}
		}
		fclose(f);
	}
	(*env)->ReleaseStringUTFChars(env, encData, mac);
	return (*env)->NewStringUTF(env, found);
}
