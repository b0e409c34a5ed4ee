/* Stand-in for the vendor library libRSAPartition.so: each native method of RequestMethodRSA
   is handed to the static method of the same name in shield.RsaPartition (stubs/java). */
#include <jni.h>

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, "shield/RsaPartition");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

#define RSA(name) JNICALL Java_quatetix_saas_mobileshield_sdk_business_utils_RequestMethodRSA_##name

JNIEXPORT jbyteArray RSA(signPartitionRSA)(JNIEnv *env, jobject self, jint type, jbyteArray key, jbyteArray x) {
    jclass cls;
    jmethodID m = find(env, &cls, "signPartitionRSA", "(I[B[B)[B");
    return m ? (*env)->CallStaticObjectMethod(env, cls, m, type, key, x) : NULL;
}

JNIEXPORT jint RSA(verifyPartitionRSASignature)(JNIEnv *env, jobject self, jint type, jbyteArray key, jbyteArray m,
                                                jbyteArray sig) {
    jclass cls;
    jmethodID v = find(env, &cls, "verifyPartitionRSASignature", "(I[B[B[B)I");
    return v ? (*env)->CallStaticIntMethod(env, cls, v, type, key, m, sig) : -1;
}

JNIEXPORT jbyteArray RSA(combinePartitionRSASignature)(JNIEnv *env, jobject self, jbyteArray key, jbyteArray server,
                                                       jbyteArray client) {
    jclass cls;
    jmethodID m = find(env, &cls, "combinePartitionRSASignature", "([B[B[B)[B");
    return m ? (*env)->CallStaticObjectMethod(env, cls, m, key, server, client) : NULL;
}
