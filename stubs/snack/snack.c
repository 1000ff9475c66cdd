/*
 * Stand-in for the native library snack, whose real source hides the API endpoints. Each of
 * MainActivity's Delete1, Delete2 and Delete3 returns the endpoint that a setting on this machine
 * gives: the Java system property snack.delete1, snack.delete2 or snack.delete3 (null when unset).
 * No address is compiled in.
 */
#include <jni.h>

static jstring endpoint(JNIEnv *env, const char *key) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, key));
}

#define DELETE(n) \
    JNIEXPORT jstring JNICALL \
    Java_com_solvefen_picturequotes_imaginationquotes_MainActivity_Delete##n(JNIEnv *env, jobject self) { \
        return endpoint(env, "snack.delete" #n); \
    }

DELETE(1)
DELETE(2)
DELETE(3)
