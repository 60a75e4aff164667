/*
 * Part of the stand-in for the app's server (stubs/java/backend): its cloud pinyin. Prints, in
 * UTF-8 on one line, the sentence that Debian's libgooglepinyin decodes from the pinyin given as
 * the argument (letters and apostrophes; capitals count as small ones). BackendServer's
 * /api/cloud/pinyin route runs it.
 */
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include "gpy_shim.h"

int main(int argc, char **argv) {
    char spelling[64], user_dict[256];
    const char *tmp = getenv("TMPDIR");
    unsigned short buffer[64];
    size_t i, n = 0;
    if (argc < 2 || strlen(argv[1]) == 0 || strlen(argv[1]) >= sizeof spelling) {
        return 2;
    }
    for (i = 0; argv[1][i] != '\0'; i++) {
        spelling[i] = (char) tolower((unsigned char) argv[1][i]);
    }
    spelling[i] = '\0';
    /* a user dictionary of its own, gone when the answer is out */
    snprintf(user_dict, sizeof user_dict, "%s/cloud_pinyin_%d.dat", tmp != NULL ? tmp : "/tmp", (int) getpid());
    if (!gpy_open(GPY_SYS_DICT, user_dict)) {
        return 1;
    }
    if (gpy_search(spelling, strlen(spelling)) > 0) {
        n = gpy_candidate(0, buffer, sizeof buffer / sizeof buffer[0] - 1);
    }
    for (i = 0; i < n; i++) {
        unsigned c = buffer[i];
        if (c < 0x80) {
            putchar((int) c);
        } else if (c < 0x800) {
            putchar((int) (0xc0 | (c >> 6)));
            putchar((int) (0x80 | (c & 0x3f)));
        } else {
            putchar((int) (0xe0 | (c >> 12)));
            putchar((int) (0x80 | ((c >> 6) & 0x3f)));
            putchar((int) (0x80 | (c & 0x3f)));
        }
    }
    putchar('\n');
    unlink(user_dict);
    return 0;
}
