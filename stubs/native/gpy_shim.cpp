/*
 * Part of the stand-in for libcsk2adapter (the native side of com.brinotro.chocolateime.Engine):
 * plain C entry points over Debian's libgooglepinyin, whose API is C++ (namespace ime_pinyin).
 */
#include <pinyinime.h>

#include "gpy_shim.h"

using namespace ime_pinyin;

extern "C" {

int gpy_open(const char *sys_dict, const char *user_dict) {
    return im_open_decoder(sys_dict, user_dict) ? 1 : 0;
}

size_t gpy_search(const char *spelling, size_t length) {
    /* Each search is a new one: im_search on a prefix of the last spelling crashes the decoder. */
    im_reset_search();
    return im_search(spelling, length);
}

const char *gpy_spelling(size_t *decoded_length) {
    return im_get_sps_str(decoded_length);
}

size_t gpy_spelling_starts(const unsigned short **starts) {
    const uint16 *s = 0;
    size_t n = im_get_spl_start_pos(s);
    *starts = s;
    return n;
}

size_t gpy_candidate(size_t id, unsigned short *buffer, size_t max_length) {
    char16 *s = im_get_candidate(id, buffer, max_length);
    size_t n = 0;
    if (s == 0) {
        return 0;
    }
    while (n < max_length && buffer[n] != 0) {
        n++;
    }
    return n;
}

size_t gpy_predicts(const unsigned short *history, size_t history_length,
                    unsigned short *out, size_t out_stride, size_t max_count) {
    char16 his[kMaxPredictSize + 1];
    char16 (*predicts)[kMaxPredictSize + 1] = 0;
    size_t i, n;
    if (history_length > kMaxPredictSize) {
        history += history_length - kMaxPredictSize;
        history_length = kMaxPredictSize;
    }
    for (i = 0; i < history_length; i++) {
        his[i] = history[i];
    }
    his[history_length] = 0;
    n = im_get_predicts(his, predicts);
    if (n > max_count) {
        n = max_count;
    }
    for (i = 0; i < n; i++) {
        size_t k = 0;
        while (k + 1 < out_stride && k < kMaxPredictSize && predicts[i][k] != 0) {
            out[i * out_stride + k] = predicts[i][k];
            k++;
        }
        out[i * out_stride + k] = 0;
    }
    return n;
}

}
