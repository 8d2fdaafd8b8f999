/*
 * Stand-in for the app's native library "native-lib" (loaded by com.taltevik.b2c.util.AESUtil).
 * The real library hands out a key after checking the app's signature; this stand-in holds no key
 * and always answers "-1", the signature-check refusal, so the check stays in force.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_taltevik_b2c_util_AESUtil_getKeyFromJNI(JNIEnv *env, jclass clazz, jobject context)
{
    (void) clazz;
    (void) context;
    return (*env)->NewStringUTF(env, "-1");
}
