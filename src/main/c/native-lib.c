/*
 * native-lib: the database key for RcApp.zabdhj(). It returns an empty key, which the SQLCipher
 * stand-in takes as an unencrypted database; the real key is not reconstructed.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_alvatia_realcurrency_RcApp_zabdhj(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}
