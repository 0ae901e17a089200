/*
 * Stand-in for the badger SDK's native core library (libbdbadger.so), which the project does not
 * hold. Its one entry, NativeBridge.callNative, hands the request frame to the Java-side stand-in
 * com.bytedance.badger.nativecore.NativeCore and returns the result frame it builds.
 * Built by pom.xml (exec gcc) into target/native.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_bytedance_badger_NativeBridge_callNative(JNIEnv *env, jclass bridge, jbyteArray payload, jobject extra)
{
    jclass core = (*env)->FindClass(env, "com/bytedance/badger/nativecore/NativeCore");
    if (core == NULL) {
        return NULL;
    }
    jmethodID handle = (*env)->GetStaticMethodID(env, core, "handle", "([BLjava/lang/Object;)[B");
    if (handle == NULL) {
        return NULL;
    }
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, core, handle, payload, extra);
}
