/*
 * Stand-in for the app's native library libMyMohidData. The real library holds the app's key and
 * API addresses hidden; this one holds none of them: each getter returns the environment variable
 * named beside it, or "" when it is unset.
 */
#include <jni.h>
#include <stdlib.h>

#define GETTER(name, variable) \
    JNIEXPORT jstring JNICALL Java_com_gallenex_mymohid_UpdateHelper_##name(JNIEnv *env, jobject self) { \
        const char *value = getenv(variable); \
        return (*env)->NewStringUTF(env, value ? value : ""); \
    }

GETTER(getUApi, "MOHID_U_API")
GETTER(getPApi, "MOHID_P_API")
GETTER(getPrApi, "MOHID_PR_API")
GETTER(getPrRegApi, "MOHID_PR_REG_API")
GETTER(getKey, "MOHID_KEY")
GETTER(getFrApi, "MOHID_FR_API")
GETTER(getFrDonApi, "MOHID_FR_DON_API")
GETTER(getFrFeeApi, "MOHID_FR_FEE_API")
GETTER(getDonApi, "MOHID_DON_API")
