/*
 * Native side of the handwriting recognizer's stand-in (com.ralberen.keyboard.handwriting.
 * HandwritingEngine): Debian's zinnia with the simplified-Chinese model of
 * tegaki-zinnia-simplified-chinese classifies the written strokes as one character.
 *
 * The strokes come in HandwriteManager's engine format: x,y pairs, (-1,0) after each stroke and
 * (-1,-1) at the end. They are written in screen coordinates anywhere on the pad, so they are
 * moved into a square box around their bounds (with a margin) before zinnia sees them.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#include <zinnia.h>

#ifndef ZINNIA_MODEL
#define ZINNIA_MODEL "/usr/share/tegaki/models/zinnia/handwriting-zh_CN.model"
#endif

static zinnia_recognizer_t *recognizer;

/* Opens the model once; true when the recognizer is ready. */
JNIEXPORT jboolean JNICALL
Java_com_ralberen_keyboard_handwriting_HandwritingEngine_nativeOpen(JNIEnv *env, jclass cls) {
    if (recognizer != NULL) {
        return JNI_TRUE;
    }
    recognizer = zinnia_recognizer_new();
    if (!zinnia_recognizer_open(recognizer, ZINNIA_MODEL)) {
        zinnia_recognizer_destroy(recognizer);
        recognizer = NULL;
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_ralberen_keyboard_handwriting_HandwritingEngine_nativeClose(JNIEnv *env, jclass cls) {
    if (recognizer != NULL) {
        zinnia_recognizer_destroy(recognizer);
        recognizer = NULL;
    }
}

/* True when s is UTF-8 that Java's modified UTF-8 reads the same (no 4-byte sequences). */
static int bmp_only(const char *s) {
    for (; *s; s++) {
        if ((unsigned char) *s >= 0xF0) {
            return 0;
        }
    }
    return 1;
}

/*
 * Classifies the strokes in points; answers at most max candidates, best first, or an empty array
 * when there are no strokes or no recognizer.
 */
JNIEXPORT jobjectArray JNICALL
Java_com_ralberen_keyboard_handwriting_HandwritingEngine_nativeClassify(JNIEnv *env, jclass cls,
                                                                       jintArray points, jint max) {
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jobjectArray answer;
    jint *p;
    jsize n, i;
    int minx = 0, miny = 0, maxx = -1, maxy = -1, side, margin, offx, offy;
    size_t stroke = 0, count = 0, k;
    zinnia_character_t *character;
    zinnia_result_t *result;

    if (recognizer == NULL || points == NULL || max <= 0) {
        return (*env)->NewObjectArray(env, 0, string_class, NULL);
    }
    n = (*env)->GetArrayLength(env, points);
    p = (*env)->GetIntArrayElements(env, points, NULL);

    /* The bounds of all points. */
    for (i = 0; i + 1 < n && !(p[i] == -1 && p[i + 1] == -1); i += 2) {
        if (p[i] < 0) {
            continue;
        }
        if (maxx < 0) {
            minx = maxx = p[i];
            miny = maxy = p[i + 1];
        }
        if (p[i] < minx) minx = p[i];
        if (p[i] > maxx) maxx = p[i];
        if (p[i + 1] < miny) miny = p[i + 1];
        if (p[i + 1] > maxy) maxy = p[i + 1];
    }
    if (maxx < 0) {
        (*env)->ReleaseIntArrayElements(env, points, p, JNI_ABORT);
        return (*env)->NewObjectArray(env, 0, string_class, NULL);
    }
    side = maxx - minx > maxy - miny ? maxx - minx : maxy - miny;
    if (side < 1) {
        side = 1;
    }
    margin = side / 8 + 1;
    offx = margin + (side - (maxx - minx)) / 2 - minx;
    offy = margin + (side - (maxy - miny)) / 2 - miny;

    character = zinnia_character_new();
    zinnia_character_set_width(character, side + 2 * margin);
    zinnia_character_set_height(character, side + 2 * margin);
    for (i = 0; i + 1 < n && !(p[i] == -1 && p[i + 1] == -1); i += 2) {
        if (p[i] < 0) {
            if (count > 0) {
                stroke++;
                count = 0;
            }
            continue;
        }
        zinnia_character_add(character, stroke, p[i] + offx, p[i + 1] + offy);
        count++;
    }
    (*env)->ReleaseIntArrayElements(env, points, p, JNI_ABORT);

    result = zinnia_recognizer_classify(recognizer, character, (size_t) max);
    zinnia_character_destroy(character);
    if (result == NULL) {
        return (*env)->NewObjectArray(env, 0, string_class, NULL);
    }
    count = 0;
    for (k = 0; k < zinnia_result_size(result); k++) {
        if (bmp_only(zinnia_result_value(result, k))) {
            count++;
        }
    }
    answer = (*env)->NewObjectArray(env, (jsize) count, string_class, NULL);
    count = 0;
    for (k = 0; k < zinnia_result_size(result); k++) {
        const char *value = zinnia_result_value(result, k);
        if (bmp_only(value)) {
            jstring s = (*env)->NewStringUTF(env, value);
            (*env)->SetObjectArrayElement(env, answer, (jsize) count++, s);
            (*env)->DeleteLocalRef(env, s);
        }
    }
    zinnia_result_destroy(result);
    return answer;
}
