/* Stand-in for the vendor library libSM2Partition.so: each native method of RequestMethodSM2
   is handed to the static method of the same name in shield.Sm2Partition (stubs/java). */
#include <jni.h>
#include <stdarg.h>

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, "shield/Sm2Partition");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

static jobject call(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls;
    jmethodID m = find(env, &cls, name, sig);
    if (!m) return NULL;
    va_list args;
    va_start(args, sig);
    jobject result = (*env)->CallStaticObjectMethodV(env, cls, m, args);
    va_end(args);
    return result;
}

#define SM2(name) JNICALL Java_quatetix_saas_mobileshield_sdk_business_utils_RequestMethodSM2_##name

JNIEXPORT jbyteArray SM2(clientRegister)(JNIEnv *env, jobject self, jbyteArray e) {
    return call(env, "clientRegister", "([B)[B", e);
}

JNIEXPORT jbyteArray SM2(clientBusiness)(JNIEnv *env, jobject self, jbyteArray e) {
    return call(env, "clientBusiness", "([B)[B", e);
}

JNIEXPORT jbyteArray SM2(clientDecrypt)(JNIEnv *env, jobject self, jbyteArray secret, jbyteArray c) {
    return call(env, "clientDecrypt", "([B[B)[B", secret, c);
}

JNIEXPORT jstring SM2(hashwithSM3)(JNIEnv *env, jobject self, jstring text) {
    return call(env, "hashwithSM3", "(Ljava/lang/String;)Ljava/lang/String;", text);
}

JNIEXPORT jbyteArray SM2(combineSign)(JNIEnv *env, jobject self, jbyteArray secret, jbyteArray nonce, jbyteArray parts) {
    return call(env, "combineSign", "([B[B[B)[B", secret, nonce, parts);
}

JNIEXPORT jboolean SM2(verify)(JNIEnv *env, jobject self, jbyteArray key, jbyteArray m, jbyteArray sig) {
    jclass cls;
    jmethodID v = find(env, &cls, "verify", "([B[B[B)Z");
    return v ? (*env)->CallStaticBooleanMethod(env, cls, v, key, m, sig) : JNI_FALSE;
}

JNIEXPORT jbyteArray SM2(encrypt)(JNIEnv *env, jobject self, jbyteArray key, jbyteArray data) {
    return call(env, "encrypt", "([B[B)[B", key, data);
}

JNIEXPORT jbyteArray SM2(combineDecrypt)(JNIEnv *env, jobject self, jbyteArray part, jbyteArray c) {
    return call(env, "combineDecrypt", "([B[B)[B", part, c);
}
