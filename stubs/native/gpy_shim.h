/* C entry points over libgooglepinyin (see gpy_shim.cpp). */
#ifndef GPY_SHIM_H
#define GPY_SHIM_H

#include <stddef.h>

#ifdef __cplusplus
extern "C" {
#endif

int gpy_open(const char *sys_dict, const char *user_dict);
size_t gpy_search(const char *spelling, size_t length);
const char *gpy_spelling(size_t *decoded_length);
size_t gpy_spelling_starts(const unsigned short **starts);
size_t gpy_candidate(size_t id, unsigned short *buffer, size_t max_length);
size_t gpy_predicts(const unsigned short *history, size_t history_length,
                    unsigned short *out, size_t out_stride, size_t max_count);

#ifdef __cplusplus
}
#endif

#endif
