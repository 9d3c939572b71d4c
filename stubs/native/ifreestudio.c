/* Stand-in for libifreestudio, the maker's native cipher behind com.dorvivia.engine.Security
 * (not in the project and unknowable): init (decrypt) and init_ (encrypt) return their input unchanged. */
#include <jni.h>

static jbyteArray same(JNIEnv *env, jbyteArray data) {
    jsize n = (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, bytes);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_dorvivia_engine_Security_init(JNIEnv *env, jclass c, jbyteArray data) {
    return same(env, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_dorvivia_engine_Security_init_1(JNIEnv *env, jclass c, jbyteArray data) {
    return same(env, data);
}
