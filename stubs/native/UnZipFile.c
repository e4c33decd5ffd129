/*
 * Stand-in for the launcher's native library UnZipFile: its unzip_G() gives the game server's base
 * URL. Here the URL comes from the GAME_SERVER_URL environment variable (ending in "/"), so the app
 * can be pointed at the server stand-in on this machine.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_ru_gardaro_mordorlauncher_activity_SplashActivity_unzip_1G(JNIEnv *env, jobject self) {
    const char *url = getenv("GAME_SERVER_URL");
    return (*env)->NewStringUTF(env, url != NULL ? url : "http://localhost:18089/");
}
