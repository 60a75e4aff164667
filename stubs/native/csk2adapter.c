/*
 * Stand-in for libcsk2adapter, the native input engine behind com.brinotro.chocolateime.Engine
 * (its library is not available). Pinyin candidates and Chinese association come from Debian's
 * libgooglepinyin (through gpy_shim.cpp) with its system dictionary; English candidates are the
 * words of a word list (Debian's wamerican) that begin with the typed letters (on the nine keys:
 * whose letters' keys begin with the typed digits); the words of the
 * downloaded lexicons (cell dictionaries) come before the pinyin candidates that they spell (on the
 * nine keys: whose letters' keys are the typed digits); with fuzzy pairs flagged (z = zh, ...),
 * the words of the spellings that the pairs give are offered too; stroke
 * candidates are the characters of Debian's rime-data-stroke table whose strokes begin with the typed
 * ones. The other natives keep the state that they are given, or report none.
 *
 * The natives are registered one by one in JNI_OnLoad, so a method that the Java class lacks is
 * skipped instead of failing the load.
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include "gpy_shim.h"

#ifndef GPY_SYS_DICT
#define GPY_SYS_DICT "/usr/lib/x86_64-linux-gnu/googlepinyin/data/dict_pinyin.dat"
#endif
#ifndef WORD_LIST
#define WORD_LIST "/usr/share/dict/american-english"
#endif
#ifndef STROKE_TABLE
#define STROKE_TABLE "/usr/share/rime-data/build/stroke.table.txt"
#endif

#define ENGINE_CLASS "com/brinotro/chocolateime/Engine"
#define MATCH_RESULT "Lcom/ralberen/keyboard/latinime/MatchResult;"
#define CANDIDATE_FLAGS "Lcom/ralberen/keyboard/latinime/PinyinCandidateFlags;"

/* Sizes that the Java side reads once and sizes its arrays by. */
#define PINYIN_PAGE_SIZE 32
#define ASSOCIATION_MAX 63
#define MAX_CRC_RESULTS 9
#define MAX_CANDIDATE_LENGTH 64
#define MAX_SPELLING_LENGTH 64

/* ---- state that the Java side sets and reads back ---- */

static char dict_dir[1024];
static int input_method_id;
static jboolean need_auto_correction, stroke_mode, url_mode, choose_pinyin_mode;
static jboolean need_emoji_association, need_emoticon_association, need_symbol_association;
static jboolean need_trans_sc2tc, gif_association;
/* Single-character mode (switchPinyinMatchDanziModeNative): pinyin candidates are characters only. */
static jint danzi_mode;

/* ---- helpers ---- */

/* Sets an int field of obj by name; a field that the class lacks is skipped. */
static void set_int_field(JNIEnv *env, jobject obj, const char *name, jint value) {
    jclass cls;
    jfieldID fid;
    if (obj == NULL) {
        return;
    }
    cls = (*env)->GetObjectClass(env, obj);
    fid = (*env)->GetFieldID(env, cls, name, "I");
    if (fid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetIntField(env, obj, fid, value);
}

static void set_match_result(JNIEnv *env, jobject result, jint count, jint total, jint more) {
    set_int_field(env, result, "count", count);
    set_int_field(env, result, "totalCount", total);
    set_int_field(env, result, "bMoreAvailable", more);
}

static void append_to_buffer(JNIEnv *env, jobject buffer, const char *text) {
    jclass cls;
    jmethodID append;
    jstring s;
    if (buffer == NULL) {
        return;
    }
    cls = (*env)->GetObjectClass(env, buffer);
    append = (*env)->GetMethodID(env, cls, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    if (append == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    s = (*env)->NewStringUTF(env, text);
    (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, buffer, append, s));
    (*env)->DeleteLocalRef(env, s);
}

static jsize array_length(JNIEnv *env, jarray array) {
    return array == NULL ? 0 : (*env)->GetArrayLength(env, array);
}

static void set_string(JNIEnv *env, jobjectArray array, jsize i, jstring s) {
    if (array != NULL && i < (*env)->GetArrayLength(env, array)) {
        (*env)->SetObjectArrayElement(env, array, i, s);
    }
}

static void set_int(JNIEnv *env, jintArray array, jsize i, jint value) {
    if (array != NULL && i < (*env)->GetArrayLength(env, array)) {
        (*env)->SetIntArrayRegion(env, array, i, 1, &value);
    }
}

/* Copies a Java string into buf as lower-case ASCII letters and apostrophes; 0 if it holds others. */
static int ascii_lower(JNIEnv *env, jstring s, char *buf, size_t size) {
    const char *utf;
    size_t i, n;
    int ok = 1;
    if (s == NULL) {
        return 0;
    }
    utf = (*env)->GetStringUTFChars(env, s, NULL);
    n = strlen(utf);
    if (n == 0 || n >= size) {
        ok = 0;
    }
    for (i = 0; ok && i < n; i++) {
        unsigned char c = (unsigned char) utf[i];
        if (isalpha(c)) {
            buf[i] = (char) tolower(c);
        } else if (c == '\'') {
            buf[i] = (char) c;
        } else {
            ok = 0;
        }
    }
    buf[ok ? n : 0] = '\0';
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return ok;
}

/* ---- cell dictionaries (downloaded lexicons: lines of "word<TAB>pin yin") ---- */

typedef struct cell_word {
    char product[64];
    char word[MAX_CANDIDATE_LENGTH * 3];   /* UTF-8 */
    char spelling[MAX_SPELLING_LENGTH];    /* the pinyin's letters, without separators */
    struct cell_word *next;
} cell_word;

static cell_word *cell_words;

/* Loads the words of the file fn as the dictionary of product (replacing what it held before). */
static jboolean JNICALL appendCellDictNative(JNIEnv *env, jobject self, jstring product, jstring fn) {
    const char *id, *path;
    cell_word **tail = &cell_words, *w;
    char line[512];
    FILE *in;
    int loaded = 0;
    if (product == NULL || fn == NULL) {
        return JNI_FALSE;
    }
    id = (*env)->GetStringUTFChars(env, product, NULL);
    path = (*env)->GetStringUTFChars(env, fn, NULL);
    in = fopen(path, "r");
    if (in != NULL) {
        while (*tail != NULL) {
            if (strcmp((*tail)->product, id) == 0) {
                w = *tail;
                *tail = w->next;
                free(w);
            } else {
                tail = &(*tail)->next;
            }
        }
        while (fgets(line, sizeof line, in) != NULL) {
            char *tab = strchr(line, '\t'), *c;
            size_t o = 0;
            if (tab == NULL || tab == line || (size_t) (tab - line) >= sizeof w->word
                    || (w = calloc(1, sizeof *w)) == NULL) {
                continue;
            }
            snprintf(w->product, sizeof w->product, "%s", id);
            memcpy(w->word, line, (size_t) (tab - line));
            for (c = tab + 1; *c != '\0' && o + 1 < sizeof w->spelling; c++) {
                if (isalpha((unsigned char) *c)) {
                    w->spelling[o++] = (char) tolower((unsigned char) *c);
                }
            }
            if (o == 0) {
                free(w);
                continue;
            }
            *tail = w;
            tail = &w->next;
            loaded++;
        }
        fclose(in);
    }
    (*env)->ReleaseStringUTFChars(env, product, id);
    (*env)->ReleaseStringUTFChars(env, fn, path);
    return loaded > 0 ? JNI_TRUE : JNI_FALSE;
}

static char key_digit(char letter);

/*
 * The cell words (at most max) whose pinyin is the letters of the spelling, or (on the nine keys)
 * whose letters' keys are the typed digits.
 */
static size_t cell_matches(const char *spelling, const char *typed, const cell_word **found, size_t max) {
    char letters[MAX_SPELLING_LENGTH * 2];
    size_t o = 0, n = 0, j;
    const cell_word *w;
    for (; *spelling != '\0' && o + 1 < sizeof letters; spelling++) {
        if (*spelling != '\'') {
            letters[o++] = *spelling;
        }
    }
    letters[o] = '\0';
    for (w = cell_words; w != NULL && n < max; w = w->next) {
        for (j = 0; w->spelling[j] != '\0' && key_digit(w->spelling[j]) == typed[j]; j++) {
        }
        if (strcmp(w->spelling, letters) == 0 || (w->spelling[j] == '\0' && typed[j] == '\0')) {
            found[n++] = w;
        }
    }
    return n;
}

/* Whether the word (UTF-16) is one of the cell words: it is offered with them already. */
static int is_cell_word(const unsigned short *chars, size_t n, const cell_word **cell, size_t cells) {
    char utf8[MAX_CANDIDATE_LENGTH * 3];
    size_t i, o = 0;
    for (i = 0; i < n && o + 4 < sizeof utf8; i++) {
        unsigned c = chars[i];
        if (c < 0x80) {
            utf8[o++] = (char) c;
        } else if (c < 0x800) {
            utf8[o++] = (char) (0xC0 | (c >> 6));
            utf8[o++] = (char) (0x80 | (c & 0x3F));
        } else {
            utf8[o++] = (char) (0xE0 | (c >> 12));
            utf8[o++] = (char) (0x80 | ((c >> 6) & 0x3F));
            utf8[o++] = (char) (0x80 | (c & 0x3F));
        }
    }
    utf8[o] = '\0';
    for (i = 0; i < cells; i++) {
        if (strcmp(cell[i]->word, utf8) == 0) {
            return 1;
        }
    }
    return 0;
}

/* ---- pinyin (libgooglepinyin) ---- */

static int decoder_open;

static int open_decoder(void) {
    char user_dict[1200];
    if (decoder_open) {
        return 1;
    }
    if (dict_dir[0] != '\0') {
        snprintf(user_dict, sizeof user_dict, "%sgooglepinyin_user.dat", dict_dir);
    } else {
        const char *tmp = getenv("TMPDIR");
        snprintf(user_dict, sizeof user_dict, "%s/csk2adapter_user.dat", tmp != NULL ? tmp : "/tmp");
    }
    decoder_open = gpy_open(GPY_SYS_DICT, user_dict);
    return decoder_open;
}

/*
 * Searches the spelling and writes the pinyin split into syllables ("ni'hao") to composition.
 * Returns the number of candidates; starts/spelling_count describe the syllables.
 */
static size_t search_pinyin(const char *spelling, char *composition, size_t size,
                            const unsigned short **starts, size_t *spelling_count) {
    size_t count, decoded = 0, i, out = 0, len = strlen(spelling);
    const char *sps;
    count = gpy_search(spelling, len);
    sps = gpy_spelling(&decoded);
    *spelling_count = gpy_spelling_starts(starts);
    for (i = 0; i < *spelling_count; i++) {
        size_t from = (*starts)[i], to = (*starts)[i + 1];
        while (to > from && sps[to - 1] == '\'') {
            to--;
        }
        if (i > 0 && out + 1 < size) {
            composition[out++] = '\'';
        }
        while (from < to && out + 1 < size) {
            composition[out++] = sps[from++];
        }
    }
    /* Letters that no syllable took stay as typed. */
    for (i = decoded; i < len && out + 1 < size; i++) {
        composition[out++] = spelling[i];
    }
    composition[out] = '\0';
    return count;
}

/*
 * Writes to shown the composition as the keys typed it: one letter a typed key, and only the
 * apostrophes that were typed (typed[j] is the key of the j-th letter or apostrophe). The service
 * counts the composing text, the typed keys and the match lengths in the same units.
 */
static void typed_composition(const char *composition, const char *typed, char *shown, size_t size) {
    size_t c, j = 0, o = 0;
    for (c = 0; composition[c] != '\0' && o + 1 < size; c++) {
        if (composition[c] == '\'') {
            if (typed[j] == '\'') {
                shown[o++] = '\'';
                j++;
            }
            continue;
        }
        while (typed[j] == '\'' && o + 1 < size) {
            shown[o++] = '\'';
            j++;
        }
        shown[o++] = composition[c];
        if (typed[j] != '\0') {
            j++;
        }
    }
    shown[o] = '\0';
}

/* A learned word or contact name that reads as the whole spelling (see offered_words). */
typedef struct {
    const jchar *chars;
    jsize length;
    jint flag;
} offered_word;

#define OFFERED_MAX 8

static size_t offered_words(const char *composition, const char *digits, offered_word *out, int *searched);

/* The words of the spellings that the flagged fuzzy pairs give (see fuzzy_words). */
#define FUZZY_MAX 128
#define FUZZY_WORD_LENGTH 16
static jchar fuzzy_chars[FUZZY_MAX][FUZZY_WORD_LENGTH];
static size_t fuzzy_length[FUZZY_MAX];

static size_t fuzzy_words(const char *composition, int *searched);

/*
 * Where the g-th candidate after the learned words comes from: the whole-spelling candidates of
 * the typed spelling (libgooglepinyin lists them first) and the fuzzy words take turns, then
 * the rest of either, then the typed spelling's other candidates. Returns its index in its list.
 */
static size_t merged_index(size_t g, size_t whole, size_t fuzzy, int *from_fuzzy) {
    size_t m = whole < fuzzy ? whole : fuzzy;
    *from_fuzzy = g < 2 * m ? (int) (g % 2) : g < whole + fuzzy && fuzzy > whole;
    return g < 2 * m ? g / 2 : *from_fuzzy ? g - whole : g - fuzzy;
}

/*
 * Fills words[0..k) with candidates offset.. of the spelling, each with the number of typed
 * letters that it takes (a candidate of n characters takes the first n syllables), its flag and
 * no word code: first the words of the enabled lexicons (cell dictionaries, flag 0) that the
 * whole spelling spells (or, on the nine keys, whose letters' keys are the typed digits), then
 * the user's learned words and contact names that read as the whole spelling (or fit the typed
 * digits; flags 1 and 0x0800, the masks getPinyinCandidateFlagsMaskNative gives), then
 * libgooglepinyin's candidates (flag 0) but those, its whole-spelling ones taking turns with the
 * words of the spellings that the flagged fuzzy pairs give (see fuzzy_words). Returns k; *more
 * tells whether candidates remain after them.
 */
static jint fill_pinyin_candidates(JNIEnv *env, const char *spelling, const char *typed, jint offset,
                                   jobject composition_buffer, jobjectArray words,
                                   jintArray lengths, jintArray flags, jobjectArray slices,
                                   jint *more) {
    char composition[MAX_SPELLING_LENGTH * 2], shown[MAX_SPELLING_LENGTH * 2];
    unsigned short buffer[MAX_CANDIDATE_LENGTH], other[MAX_CANDIDATE_LENGTH];
    const unsigned short *starts = NULL;
    const cell_word *cell[16];
    size_t spelling_count = 0, count, i, j, offered, listed = 0, cells, skip, fuzzy, whole = 0;
    int searched = 0;
    offered_word user[OFFERED_MAX];
    jint k = 0, capacity = array_length(env, words);
    *more = 0;
    if (!open_decoder()) {
        return 0;
    }
    count = search_pinyin(spelling, composition, sizeof composition, &starts, &spelling_count);
    typed_composition(composition, typed, shown, sizeof shown);
    append_to_buffer(env, composition_buffer, shown);
    /* The words of the cell dictionaries that the whole spelling (or the typed digits) spells come first. */
    cells = danzi_mode ? 0 : cell_matches(spelling, typed, cell, sizeof cell / sizeof cell[0]);
    for (i = (size_t) offset; i < cells && k < capacity; i++) {
        jstring word = (*env)->NewStringUTF(env, cell[i]->word);
        set_string(env, words, k, word);
        (*env)->DeleteLocalRef(env, word);
        set_int(env, lengths, k, (jint) starts[spelling_count]);
        set_int(env, flags, k, 0);
        if (slices != NULL) {
            word = (*env)->NewStringUTF(env, composition);
            set_string(env, slices, k, word);
            (*env)->DeleteLocalRef(env, word);
        }
        k++;
    }
    skip = (size_t) offset > cells ? (size_t) offset - cells : 0;
    /* On the nine keys typed is the digits, which the learned words and contact names fit. */
    offered = offered_words(composition, typed != spelling ? typed : NULL, user, &searched);
    fuzzy = fuzzy_words(composition, &searched);
    if (searched) {
        /* offered_words or fuzzy_words searched other spellings: back to the spelling */
        count = search_pinyin(spelling, composition, sizeof composition, &starts, &spelling_count);
    }
    while (fuzzy > 0 && whole < count && gpy_candidate(whole, other, MAX_CANDIDATE_LENGTH - 1) == spelling_count) {
        whole++;
    }
    for (i = 0; i < offered + fuzzy + count && k < capacity; i++) {
        int from_fuzzy = 0;
        size_t at = i < offered ? i : merged_index(i - offered, whole, fuzzy, &from_fuzzy);
        size_t n = i < offered ? (size_t) user[i].length : from_fuzzy ? fuzzy_length[at]
                : gpy_candidate(at, buffer, MAX_CANDIDATE_LENGTH - 1);
        size_t taken, part;
        jstring word;
        if (i < offered || from_fuzzy) {
            memcpy(buffer, i < offered ? user[i].chars : fuzzy_chars[at], n * sizeof(jchar));
        }
        for (j = 0; i >= offered && j < offered && (n != (size_t) user[j].length
                || memcmp(buffer, user[j].chars, n * sizeof(jchar)) != 0); j++) {
        }
        /* A fuzzy word that the typed spelling gives too is offered there. */
        for (at = 0; from_fuzzy && at < whole && (gpy_candidate(at, other, MAX_CANDIDATE_LENGTH - 1) != n
                || memcmp(buffer, other, n * sizeof(jchar)) != 0); at++) {
        }
        /* Single-character mode: words are left out, and offset counts the characters. */
        if (n == 0 || (i >= offered && j < offered) || is_cell_word(buffer, n, cell, cells)
                || (from_fuzzy && at < whole) || (danzi_mode && n > 1) || listed++ < skip) {
            continue;
        }
        /* A learned word or contact name takes the whole spelling (its syllables may split it otherwise). */
        part = i < offered ? spelling_count : n;
        taken = part <= spelling_count ? starts[part] : starts[spelling_count];
        word = (*env)->NewString(env, (const jchar *) buffer, (jsize) n);
        set_string(env, words, k, word);
        (*env)->DeleteLocalRef(env, word);
        set_int(env, lengths, k, (jint) taken);
        set_int(env, flags, k, i < offered ? user[i].flag : 0);
        if (slices != NULL) {
            /* The pinyin slice of the candidate: its syllables of the composition. */
            char slice[MAX_SPELLING_LENGTH * 2];
            size_t syl = 0, c = 0, o = 0;
            while (composition[c] != '\0' && o + 1 < sizeof slice) {
                if (composition[c] == '\'' && ++syl >= part) {
                    break;
                }
                slice[o++] = composition[c++];
            }
            slice[o] = '\0';
            word = (*env)->NewStringUTF(env, slice);
            set_string(env, slices, k, word);
            (*env)->DeleteLocalRef(env, word);
        }
        k++;
    }
    *more = i < offered + fuzzy + count ? 1 : 0;
    return k;
}

static jboolean JNICALL matchPinyinNative(JNIEnv *env, jobject self, jstring prefix,
        jstring input, jshort reqMatchIndex, jobject matchResult, jobject composition,
        jobjectArray words, jobjectArray pyCodes, jobjectArray codes, jintArray lengths,
        jintArray flags, jboolean sortFlag, jshort limit, jobjectArray matchInfo,
        jobjectArray cecTable) {
    char spelling[MAX_SPELLING_LENGTH];
    jint more = 0, k;
    if (!ascii_lower(env, input, spelling, sizeof spelling)) {
        set_match_result(env, matchResult, 0, 0, 0);
        return JNI_FALSE;
    }
    k = fill_pinyin_candidates(env, spelling, spelling, (jint) (unsigned short) reqMatchIndex, composition,
                               words, lengths, flags, NULL, &more);
    set_match_result(env, matchResult, k, k, more);
    return k > 0 ? JNI_TRUE : JNI_FALSE;
}

/* ---- nine-key (digit) pinyin ---- */

/* The syllables of Mandarin pinyin (as the keyboard spells them: ü as v). */
static const char *const SYLLABLES[] = {
    "a", "ai", "an", "ang", "ao", "ba", "bai", "ban", "bang", "bao", "bei", "ben", "beng", "bi",
    "bian", "biao", "bie", "bin", "bing", "bo", "bu", "ca", "cai", "can", "cang", "cao", "ce",
    "cen", "ceng", "cha", "chai", "chan", "chang", "chao", "che", "chen", "cheng", "chi", "chong",
    "chou", "chu", "chua", "chuai", "chuan", "chuang", "chui", "chun", "chuo", "ci", "cong", "cou",
    "cu", "cuan", "cui", "cun", "cuo", "da", "dai", "dan", "dang", "dao", "de", "dei", "den",
    "deng", "di", "dia", "dian", "diao", "die", "ding", "diu", "dong", "dou", "du", "duan", "dui",
    "dun", "duo", "e", "ei", "en", "eng", "er", "fa", "fan", "fang", "fei", "fen", "feng", "fo",
    "fou", "fu", "ga", "gai", "gan", "gang", "gao", "ge", "gei", "gen", "geng", "gong", "gou",
    "gu", "gua", "guai", "guan", "guang", "gui", "gun", "guo", "ha", "hai", "han", "hang", "hao",
    "he", "hei", "hen", "heng", "hong", "hou", "hu", "hua", "huai", "huan", "huang", "hui", "hun",
    "huo", "ji", "jia", "jian", "jiang", "jiao", "jie", "jin", "jing", "jiong", "jiu", "ju",
    "juan", "jue", "jun", "ka", "kai", "kan", "kang", "kao", "ke", "kei", "ken", "keng", "kong",
    "kou", "ku", "kua", "kuai", "kuan", "kuang", "kui", "kun", "kuo", "la", "lai", "lan", "lang",
    "lao", "le", "lei", "leng", "li", "lia", "lian", "liang", "liao", "lie", "lin", "ling", "liu",
    "lo", "long", "lou", "lu", "luan", "lun", "luo", "lv", "lve", "ma", "mai", "man", "mang",
    "mao", "me", "mei", "men", "meng", "mi", "mian", "miao", "mie", "min", "ming", "miu", "mo",
    "mou", "mu", "na", "nai", "nan", "nang", "nao", "ne", "nei", "nen", "neng", "ni", "nian",
    "niang", "niao", "nie", "nin", "ning", "niu", "nong", "nou", "nu", "nuan", "nuo", "nv", "nve",
    "o", "ou", "pa", "pai", "pan", "pang", "pao", "pei", "pen", "peng", "pi", "pian", "piao",
    "pie", "pin", "ping", "po", "pou", "pu", "qi", "qia", "qian", "qiang", "qiao", "qie", "qin",
    "qing", "qiong", "qiu", "qu", "quan", "que", "qun", "ran", "rang", "rao", "re", "ren", "reng",
    "ri", "rong", "rou", "ru", "rua", "ruan", "rui", "run", "ruo", "sa", "sai", "san", "sang",
    "sao", "se", "sen", "seng", "sha", "shai", "shan", "shang", "shao", "she", "shei", "shen",
    "sheng", "shi", "shou", "shu", "shua", "shuai", "shuan", "shuang", "shui", "shun", "shuo",
    "si", "song", "sou", "su", "suan", "sui", "sun", "suo", "ta", "tai", "tan", "tang", "tao",
    "te", "teng", "ti", "tian", "tiao", "tie", "ting", "tong", "tou", "tu", "tuan", "tui", "tun",
    "tuo", "wa", "wai", "wan", "wang", "wei", "wen", "weng", "wo", "wu", "xi", "xia", "xian",
    "xiang", "xiao", "xie", "xin", "xing", "xiong", "xiu", "xu", "xuan", "xue", "xun", "ya",
    "yan", "yang", "yao", "ye", "yi", "yin", "ying", "yo", "yong", "you", "yu", "yuan", "yue",
    "yun", "za", "zai", "zan", "zang", "zao", "ze", "zei", "zen", "zeng", "zha", "zhai", "zhan",
    "zhang", "zhao", "zhe", "zhei", "zhen", "zheng", "zhi", "zhong", "zhou", "zhu", "zhua",
    "zhuai", "zhuan", "zhuang", "zhui", "zhun", "zhuo", "zi", "zong", "zou", "zu", "zuan", "zui",
    "zun", "zuo"
};
#define SYLLABLE_COUNT (sizeof SYLLABLES / sizeof SYLLABLES[0])

static char key_digit(char letter) {
    static const char *const KEYS = "22233344455566677778889999";
    return letter >= 'a' && letter <= 'z' ? KEYS[letter - 'a'] : 0;
}

/* Whether syllable s is typed by the digits d (all of s, on the first strlen(s) digits). */
static int syllable_fits(const char *s, const char *d) {
    while (*s != '\0') {
        if (*d == '\0' || key_digit(*s) != *d) {
            return 0;
        }
        s++;
        d++;
    }
    return 1;
}

/* Common syllables, most frequent first: they break ties between spellings of one digit string. */
static const char *const COMMON[] = {
    "de", "shi", "yi", "bu", "le", "zai", "ren", "you", "wo", "ta", "zhe", "ge", "men", "zhong",
    "lai", "shang", "da", "wei", "he", "guo", "di", "dao", "shuo", "jiu", "hui", "ye", "ni",
    "dui", "sheng", "neng", "er", "zi", "nian", "zhi", "hao", "jia", "xue", "xiang", "kan", "qi",
    "xia", "mei", "na", "hou", "zuo", "dong", "fa", "duo", "xin", "jing", "tian", "hen", "xian",
    "ma", "li", "ba", "ne", "ya", "ai", "qu", "mai", "jian", "xing", "cheng", "gong", "yao",
    "kai", "zhu", "min", "fang", "mian", "wen", "qian", "ming", "nan", "ri", "xi", "ke", "ji"
};

static int syllable_weight(const char *s, size_t len) {
    size_t i, n = sizeof COMMON / sizeof COMMON[0];
    for (i = 0; i < n; i++) {
        if (strlen(COMMON[i]) == len && strncmp(COMMON[i], s, len) == 0) {
            return (int) (n - i);
        }
    }
    return 0;
}

/* Whether some syllable begins with letters that the digits d (all of them) type. */
static const char *syllable_prefix_for(const char *d) {
    size_t i, n = strlen(d);
    for (i = 0; i < SYLLABLE_COUNT; i++) {
        if (strlen(SYLLABLES[i]) > n) {
            size_t k;
            for (k = 0; k < n && key_digit(SYLLABLES[i][k]) == d[k]; k++) {
            }
            if (k == n) {
                return SYLLABLES[i];
            }
        }
    }
    return NULL;
}

typedef struct {
    char best[MAX_SPELLING_LENGTH * 2];
    int best_parts, best_weight, tries;
    char cur[MAX_SPELLING_LENGTH * 2];
} spelling_search;

/*
 * Tries every split of the digits into syllables (the last part may be the start of one). The
 * split with the fewest parts wins, then the one whose syllables are most common.
 */
static void split_digits(spelling_search *st, const char *d, size_t o, int parts, int weight) {
    size_t i;
    if (++st->tries > 20000) {
        return;
    }
    if (*d == '\0') {
        if (st->best_parts == 0 || parts < st->best_parts
                || (parts == st->best_parts && weight > st->best_weight)) {
            st->cur[o] = '\0';
            memcpy(st->best, st->cur, o + 1);
            st->best_parts = parts;
            st->best_weight = weight;
        }
        return;
    }
    if (st->best_parts != 0 && parts >= st->best_parts) {
        return;
    }
    if (o + 8 >= sizeof st->cur) {
        return;
    }
    if (o > 0) {
        st->cur[o++] = '\'';
    }
    for (i = 0; i < SYLLABLE_COUNT; i++) {
        size_t n = strlen(SYLLABLES[i]);
        if (syllable_fits(SYLLABLES[i], d)) {
            memcpy(st->cur + o, SYLLABLES[i], n);
            split_digits(st, d + n, o + n, parts + 1, weight + syllable_weight(SYLLABLES[i], n));
        }
    }
    {
        /* The rest starts a syllable that is not typed in full yet. */
        const char *s = syllable_prefix_for(d);
        if (s != NULL) {
            size_t n = strlen(d);
            memcpy(st->cur + o, s, n);
            split_digits(st, d + n, o + n, parts + 1, weight);
        }
    }
}

/*
 * Spells the digits as pinyin (see split_digits); a digit that no syllable takes (1, 0) is left
 * out. If selected is given, it spells the first digits.
 */
static void digits_to_spelling(const char *digits, const char *selected, char *out, size_t size) {
    static spelling_search st;
    size_t o = 0;
    const char *d = digits;
    char rest[MAX_SPELLING_LENGTH];
    size_t r = 0;
    if (selected != NULL && selected[0] != '\0') {
        size_t n = strlen(selected), i;
        for (i = 0; i < n && o + 2 < size && *d != '\0'; i++) {
            out[o++] = selected[i];
            d++;
        }
    }
    for (; *d != '\0' && r + 1 < sizeof rest; d++) {
        if (*d >= '2' && *d <= '9') {
            rest[r++] = *d;
        }
    }
    rest[r] = '\0';
    memset(&st, 0, sizeof st);
    split_digits(&st, rest, 0, 0, 0);
    if (st.best_parts > 0 && o + 1 + strlen(st.best) < size) {
        if (o > 0) {
            out[o++] = '\'';
        }
        memcpy(out + o, st.best, strlen(st.best));
        o += strlen(st.best);
    }
    out[o] = '\0';
}

/* Lists (at most max) the syllables that the first digits can spell, longest first. */
static jint first_syllables(JNIEnv *env, const char *digits, jobjectArray list) {
    jint k = 0, capacity = array_length(env, list);
    size_t len;
    for (len = 6; len >= 1 && k < capacity; len--) {
        size_t i;
        for (i = 0; i < SYLLABLE_COUNT && k < capacity; i++) {
            if (strlen(SYLLABLES[i]) == len && syllable_fits(SYLLABLES[i], digits)) {
                jstring s = (*env)->NewStringUTF(env, SYLLABLES[i]);
                set_string(env, list, k++, s);
                (*env)->DeleteLocalRef(env, s);
            }
        }
    }
    return k;
}

static int ascii_digits(JNIEnv *env, jstring s, char *buf, size_t size) {
    const char *utf;
    size_t i, n;
    int ok = 1;
    if (s == NULL) {
        return 0;
    }
    utf = (*env)->GetStringUTFChars(env, s, NULL);
    n = strlen(utf);
    if (n == 0 || n >= size) {
        ok = 0;
    }
    for (i = 0; ok && i < n; i++) {
        if (utf[i] < '0' || utf[i] > '9') {
            ok = 0;
        }
        buf[i] = utf[i];
    }
    buf[ok ? n : 0] = '\0';
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return ok;
}

static jboolean JNICALL matchPinyinDigitNative(JNIEnv *env, jobject self, jstring prefix,
        jstring input, jshort reqMatchIndex, jobjectArray selectedPinyin, jobject matchResult,
        jobject composition, jobjectArray words, jobjectArray pyCodes, jobjectArray codes,
        jintArray lengths, jintArray flags, jobjectArray pyList, jobjectArray slices,
        jboolean sortFlag, jshort limit) {
    char digits[MAX_SPELLING_LENGTH], spelling[MAX_SPELLING_LENGTH * 2];
    char selected[MAX_SPELLING_LENGTH] = "";
    jint more = 0, k, i, n;
    jint written[MAX_CANDIDATE_LENGTH * 4];
    if (!ascii_digits(env, input, digits, sizeof digits)) {
        set_match_result(env, matchResult, 0, 0, 0);
        return JNI_FALSE;
    }
    if (array_length(env, selectedPinyin) > 0) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, selectedPinyin, 0);
        if (s != NULL && !ascii_lower(env, s, selected, sizeof selected)) {
            selected[0] = '\0';
        }
    }
    first_syllables(env, digits, pyList);
    digits_to_spelling(digits, selected, spelling, sizeof spelling);
    k = fill_pinyin_candidates(env, spelling, digits, (jint) (unsigned short) reqMatchIndex, composition,
                               words, lengths, flags, slices, &more);
    /*
     * The lengths count spelling letters; the Java side counts typed digits, which are the same
     * but for the apostrophes that the spelling adds between syllables.
     */
    n = k < (jint) (sizeof written / sizeof written[0]) ? k : (jint) (sizeof written / sizeof written[0]);
    if (lengths != NULL && n > 0) {
        (*env)->GetIntArrayRegion(env, lengths, 0, n, written);
        for (i = 0; i < n; i++) {
            jint taken = written[i], j, quotes = 0;
            for (j = 0; j < taken && spelling[j] != '\0'; j++) {
                if (spelling[j] == '\'') {
                    quotes++;
                }
            }
            written[i] = taken - quotes;
        }
        (*env)->SetIntArrayRegion(env, lengths, 0, n, written);
    }
    set_match_result(env, matchResult, k, k, more);
    return k > 0 ? JNI_TRUE : JNI_FALSE;
}

/* The pinyin syllables, one an entry (the table that Engine.getPinyinTable indexes). */
static jint JNICALL getPinyinTotalCountNative(JNIEnv *env, jobject self) {
    return (jint) SYLLABLE_COUNT;
}

static jint JNICALL getPinyinTableNative(JNIEnv *env, jobject self, jobjectArray table) {
    jint k = 0, capacity = array_length(env, table);
    size_t i;
    for (i = 0; i < SYLLABLE_COUNT && k < capacity; i++) {
        jstring s = (*env)->NewStringUTF(env, SYLLABLES[i]);
        set_string(env, table, k++, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return k;
}

static jboolean JNICALL getDigit2PinyinNative(JNIEnv *env, jclass cls, jstring digitStr,
        jobject pyCodes, jintArray matchLength) {
    char digits[MAX_SPELLING_LENGTH], spelling[MAX_SPELLING_LENGTH * 2];
    if (!ascii_digits(env, digitStr, digits, sizeof digits)) {
        return JNI_FALSE;
    }
    digits_to_spelling(digits, NULL, spelling, sizeof spelling);
    append_to_buffer(env, pyCodes, spelling);
    set_int(env, matchLength, 0, (jint) strlen(digits));
    return JNI_TRUE;
}

/* ---- Chinese association (libgooglepinyin predictions) ---- */

/* The words that follow a Chinese text; a text without a Chinese character gets none. */
static jint fill_predictions(JNIEnv *env, const jchar *history, jsize history_length,
                             jobjectArray results, jshort maxReq) {
    unsigned short out[ASSOCIATION_MAX * 8];
    jint capacity = array_length(env, results), k, i;
    if (maxReq > 0 && maxReq < capacity) {
        capacity = maxReq;
    }
    if (capacity > ASSOCIATION_MAX) {
        capacity = ASSOCIATION_MAX;
    }
    for (i = 0; i < history_length && (history[i] < 0x3400 || history[i] > 0x9fff); i++) {
    }
    if (i == history_length || !open_decoder()) {
        return 0;
    }
    k = (jint) gpy_predicts((const unsigned short *) history, (size_t) history_length, out, 8,
                            (size_t) capacity);
    for (i = 0; i < k; i++) {
        jsize n = 0;
        jstring s;
        while (n < 8 && out[i * 8 + n] != 0) {
            n++;
        }
        s = (*env)->NewString(env, (const jchar *) (out + i * 8), n);
        set_string(env, results, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return k;
}

static jboolean JNICALL chineseQueryAssociationByChar(JNIEnv *env, jobject self, jchar lastHanzi,
        jobject matchResult, jobjectArray results, jobjectArray pyResults, jshort maxReq,
        jintArray flags) {
    jint k = fill_predictions(env, &lastHanzi, 1, results, maxReq);
    set_match_result(env, matchResult, k, k, 0);
    return k > 0 ? JNI_TRUE : JNI_FALSE;
}

static jboolean JNICALL chineseQueryAssociationByPrefix(JNIEnv *env, jobject self,
        jstring prefixWords, jstring product, jstring hanziInput, jobject matchResult,
        jobjectArray results, jobjectArray pyResults, jshort maxReq, jintArray flags) {
    jstring history = hanziInput != NULL && (*env)->GetStringLength(env, hanziInput) > 0
            ? hanziInput : prefixWords;
    jint k = 0;
    if (history != NULL) {
        jsize n = (*env)->GetStringLength(env, history);
        const jchar *chars = (*env)->GetStringChars(env, history, NULL);
        k = fill_predictions(env, chars, n, results, maxReq);
        (*env)->ReleaseStringChars(env, history, chars);
    }
    set_match_result(env, matchResult, k, k, 0);
    return k > 0 ? JNI_TRUE : JNI_FALSE;
}

/* ---- English (word list) ---- */

static char **words_sorted;   /* lower-case keys, sorted */
static char **words_shown;    /* the word as listed, same order */
static size_t word_count;
static int words_loaded;

static int compare_index(const void *a, const void *b) {
    return strcmp(words_sorted[*(const size_t *) a], words_sorted[*(const size_t *) b]);
}

static void load_words(void) {
    FILE *f;
    char line[256];
    size_t capacity = 0, n = 0, i, kept = 0;
    char **keys = NULL, **shown = NULL;
    size_t *order;
    words_loaded = 1;
    f = fopen(WORD_LIST, "r");
    if (f == NULL) {
        return;
    }
    while (fgets(line, sizeof line, f) != NULL) {
        size_t len = strcspn(line, "\r\n");
        int plain = len > 0;
        line[len] = '\0';
        for (i = 0; i < len && plain; i++) {
            if (!isalpha((unsigned char) line[i])) {
                plain = 0; /* possessives and accented entries are left out */
            }
        }
        if (!plain) {
            continue;
        }
        if (n == capacity) {
            capacity = capacity ? capacity * 2 : 65536;
            keys = realloc(keys, capacity * sizeof *keys);
            shown = realloc(shown, capacity * sizeof *shown);
        }
        shown[n] = strdup(line);
        keys[n] = strdup(line);
        for (i = 0; i < len; i++) {
            keys[n][i] = (char) tolower((unsigned char) keys[n][i]);
        }
        n++;
    }
    fclose(f);
    /* Sort by key; of entries with one key ("Bill", "bill") keep the lower-case one. */
    words_sorted = keys;
    order = malloc(n * sizeof *order);
    for (i = 0; i < n; i++) {
        order[i] = i;
    }
    qsort(order, n, sizeof *order, compare_index);
    words_sorted = malloc(n * sizeof *words_sorted);
    words_shown = malloc(n * sizeof *words_shown);
    for (i = 0; i < n; i++) {
        char *key = keys[order[i]], *word = shown[order[i]];
        if (kept > 0 && strcmp(words_sorted[kept - 1], key) == 0) {
            if (strcmp(word, key) == 0) {
                words_shown[kept - 1] = word;
            }
            continue;
        }
        words_sorted[kept] = key;
        words_shown[kept] = word;
        kept++;
    }
    word_count = kept;
    free(order);
    free(keys);
    free(shown);
}

/*
 * The matches of the last query: plain lower-case words before names and abbreviations, each
 * group shortest first, so that paging through them is stable.
 */
static char last_query[128];
static size_t *query_matches;
static size_t query_match_count;

static int has_upper(const char *s) {
    for (; *s != '\0'; s++) {
        if (isupper((unsigned char) *s)) {
            return 1;
        }
    }
    return 0;
}

static int compare_match(const void *a, const void *b) {
    size_t x = *(const size_t *) a, y = *(const size_t *) b;
    size_t lx = strlen(words_sorted[x]), ly = strlen(words_sorted[y]);
    int ux = has_upper(words_shown[x]), uy = has_upper(words_shown[y]);
    if (ux != uy) {
        return ux - uy;
    }
    if (lx != ly) {
        return lx < ly ? -1 : 1;
    }
    return strcmp(words_sorted[x], words_sorted[y]);
}

static void query_words(const char *key) {
    size_t lo = 0, hi, i, len = strlen(key);
    if (!words_loaded) {
        load_words();
    }
    if (strcmp(key, last_query) == 0 && query_matches != NULL) {
        return;
    }
    snprintf(last_query, sizeof last_query, "%s", key);
    free(query_matches);
    query_matches = NULL;
    query_match_count = 0;
    hi = word_count;
    while (lo < hi) {
        size_t mid = lo + (hi - lo) / 2;
        if (strncmp(words_sorted[mid], key, len) < 0) {
            lo = mid + 1;
        } else {
            hi = mid;
        }
    }
    for (i = lo; i < word_count && strncmp(words_sorted[i], key, len) == 0; i++) {
    }
    query_match_count = i - lo;
    query_matches = malloc((query_match_count + 1) * sizeof *query_matches);
    for (i = 0; i < query_match_count; i++) {
        query_matches[i] = lo + i;
    }
    qsort(query_matches, query_match_count, sizeof *query_matches, compare_match);
}

/* The digit of a letter on the nine keys (2 abc ... 9 wxyz). */
static char nine_key_digit(char c) {
    static const char *const DIGITS = "22233344455566677778889999";
    return c >= 'a' && c <= 'z' ? DIGITS[c - 'a'] : '\0';
}

/* The English nine keys (keyboard type 7): the words whose letters' keys begin with the typed digits. */
static void query_nine_keys(const char *digits) {
    size_t i, j, len = strlen(digits);
    if (!words_loaded) {
        load_words();
    }
    if (strcmp(digits, last_query) == 0 && query_matches != NULL) {
        return;
    }
    snprintf(last_query, sizeof last_query, "%s", digits);
    free(query_matches);
    query_matches = malloc((word_count + 1) * sizeof *query_matches);
    query_match_count = 0;
    for (i = 0; i < word_count; i++) {
        for (j = 0; j < len && nine_key_digit(words_sorted[i][j]) == digits[j]; j++) {
        }
        if (j == len) {
            query_matches[query_match_count++] = i;
        }
    }
    qsort(query_matches, query_match_count, sizeof *query_matches, compare_match);
}

/* The Java side passes the text before the word first, then the typed word. */
static jboolean JNICALL latinMatchNative(JNIEnv *env, jobject self, jstring previous,
        jstring input, jshort mode, jshort offset, jobject matchResult, jobjectArray suggestions,
        jintArray flags) {
    char key[128], typed[128], word[256];
    const char *utf;
    size_t i, start = (size_t) (unsigned short) offset;
    jint k = 0, capacity = array_length(env, suggestions);
    int first_upper, all_upper;
    if (input == NULL) {
        set_match_result(env, matchResult, 0, 0, 0);
        return JNI_FALSE;
    }
    utf = (*env)->GetStringUTFChars(env, input, NULL);
    snprintf(typed, sizeof typed, "%s", utf);
    (*env)->ReleaseStringUTFChars(env, input, utf);
    if (typed[0] != '\0' && strspn(typed, "23456789") == strlen(typed)) {
        query_nine_keys(typed);
    } else if (!ascii_lower(env, input, key, sizeof key) || strchr(key, '\'') != NULL) {
        set_match_result(env, matchResult, 0, 0, 0);
        return JNI_FALSE;
    } else {
        query_words(key);
    }
    /* The typed case carries over: "Hel" gives "Hello", "HEL" gives "HELLO". */
    first_upper = isupper((unsigned char) typed[0]);
    all_upper = strlen(typed) > 1;
    for (i = 0; typed[i] != '\0' && all_upper; i++) {
        all_upper = isupper((unsigned char) typed[i]);
    }
    for (i = start; i < query_match_count && k < capacity; i++) {
        size_t j;
        jstring s;
        snprintf(word, sizeof word, "%s", words_shown[query_matches[i]]);
        for (j = 0; word[j] != '\0'; j++) {
            if (all_upper || (j == 0 && first_upper)) {
                word[j] = (char) toupper((unsigned char) word[j]);
            }
        }
        s = (*env)->NewStringUTF(env, word);
        set_string(env, suggestions, k, s);
        (*env)->DeleteLocalRef(env, s);
        set_int(env, flags, k, 0);
        k++;
    }
    set_match_result(env, matchResult, k, k, i < query_match_count ? 1 : 0);
    return k > 0 ? JNI_TRUE : JNI_FALSE;
}

/* ---- user word cache (kept in memory, the most recent pick first) ---- */

typedef struct cached_word {
    jint lang;
    jchar *chars;
    jsize length;
    struct cached_word *next;
} cached_word;

static cached_word *word_cache;

static cached_word **find_cached(jint lang, const jchar *chars, jsize length) {
    cached_word **p = &word_cache;
    while (*p != NULL) {
        if ((*p)->lang == lang && (*p)->length == length
                && memcmp((*p)->chars, chars, (size_t) length * sizeof(jchar)) == 0) {
            return p;
        }
        p = &(*p)->next;
    }
    return p;
}

static jboolean cache_op(JNIEnv *env, jint lang, jstring word, int op) {
    jsize length;
    const jchar *chars;
    cached_word **p;
    jboolean found;
    if (word == NULL) {
        return JNI_FALSE;
    }
    length = (*env)->GetStringLength(env, word);
    chars = (*env)->GetStringChars(env, word, NULL);
    p = find_cached(lang, chars, length);
    found = *p != NULL;
    if (op == 1) {
        /* a word picked again moves to the front */
        cached_word *w = *p;
        if (found) {
            *p = w->next;
        } else {
            w = malloc(sizeof *w);
            w->lang = lang;
            w->length = length;
            w->chars = malloc((size_t) (length + 1) * sizeof(jchar));
            memcpy(w->chars, chars, (size_t) length * sizeof(jchar));
        }
        w->next = word_cache;
        word_cache = w;
        found = JNI_TRUE;
    } else if (op == 2 && found) {
        cached_word *w = *p;
        *p = w->next;
        free(w->chars);
        free(w);
    }
    (*env)->ReleaseStringChars(env, word, chars);
    return found;
}

static jboolean JNICALL updateCacheNative(JNIEnv *env, jobject self, jint lang, jstring word, jshort length) {
    return cache_op(env, lang, word, 1);
}

static jboolean JNICALL findCacheNative(JNIEnv *env, jobject self, jint lang, jstring word, jshort length) {
    return cache_op(env, lang, word, 0);
}

static jboolean JNICALL removeCacheNative(JNIEnv *env, jobject self, jint lang, jstring word, jshort length) {
    return cache_op(env, lang, word, 2);
}

static jboolean JNICALL clearUserDataNative(JNIEnv *env, jobject self, jboolean clear) {
    while (word_cache != NULL) {
        cached_word *w = word_cache;
        word_cache = w->next;
        free(w->chars);
        free(w);
    }
    return JNI_TRUE;
}

/* The user words go to the user data file as records of language, length and UTF-16 characters. */
static jboolean JNICALL saveUserDataNative(JNIEnv *env, jobject self, jstring path) {
    const char *utf;
    FILE *f;
    cached_word *w;
    if (path == NULL) {
        return JNI_FALSE;
    }
    utf = (*env)->GetStringUTFChars(env, path, NULL);
    f = fopen(utf, "wb");
    (*env)->ReleaseStringUTFChars(env, path, utf);
    if (f == NULL) {
        return JNI_FALSE;
    }
    for (w = word_cache; w != NULL; w = w->next) {
        fwrite(&w->lang, sizeof w->lang, 1, f);
        fwrite(&w->length, sizeof w->length, 1, f);
        fwrite(w->chars, sizeof(jchar), (size_t) w->length, f);
    }
    fclose(f);
    return JNI_TRUE;
}

static void JNICALL loadUserDataNative(JNIEnv *env, jobject self, jstring path) {
    const char *utf;
    FILE *f;
    jint lang;
    jsize length;
    clearUserDataNative(env, self, JNI_TRUE);
    if (path == NULL) {
        return;
    }
    utf = (*env)->GetStringUTFChars(env, path, NULL);
    f = fopen(utf, "rb");
    (*env)->ReleaseStringUTFChars(env, path, utf);
    if (f == NULL) {
        return;
    }
    while (fread(&lang, sizeof lang, 1, f) == 1 && fread(&length, sizeof length, 1, f) == 1
            && length > 0 && length < 4096) {
        cached_word **p = &word_cache;
        cached_word *w = malloc(sizeof *w);
        while (*p != NULL) {
            p = &(*p)->next;
        }
        w->chars = malloc((size_t) length * sizeof(jchar));
        if (fread(w->chars, sizeof(jchar), (size_t) length, f) != (size_t) length) {
            free(w->chars);
            free(w);
            break;
        }
        w->lang = lang;
        w->length = length;
        w->next = NULL;
        *p = w;
    }
    fclose(f);
}

/* ---- contacts (kept as given, and the names added to them) ---- */

static jbyte *contact_data;
static jsize contact_length;

static void JNICALL setContactDataNative(JNIEnv *env, jobject self, jbyteArray data) {
    free(contact_data);
    contact_data = NULL;
    contact_length = 0;
    if (data != NULL) {
        contact_length = (*env)->GetArrayLength(env, data);
        contact_data = malloc((size_t) contact_length + 1);
        (*env)->GetByteArrayRegion(env, data, 0, contact_length, contact_data);
    }
}

/*
 * Adds a contact name to the contact data, as a record of language, length and UTF-16 characters
 * (the records of the user data file); a name already there is not added again.
 */
static jboolean JNICALL updateContactEduwNative(JNIEnv *env, jobject self, jint lang, jstring word, jshort length) {
    jsize n, at = 0;
    const jchar *chars;
    jboolean added = JNI_FALSE;
    if (word == NULL || (n = (*env)->GetStringLength(env, word)) == 0) {
        return JNI_FALSE;
    }
    chars = (*env)->GetStringChars(env, word, NULL);
    while (contact_data != NULL && at + 8 <= contact_length) {
        jint l, m;
        memcpy(&l, contact_data + at, 4);
        memcpy(&m, contact_data + at + 4, 4);
        if (m < 0 || (long) at + 8 + (long) m * (long) sizeof(jchar) > (long) contact_length) {
            at = contact_length; /* not records of names: the name is added after them */
            break;
        }
        if (l == lang && m == n && memcmp(contact_data + at + 8, chars, (size_t) n * sizeof(jchar)) == 0) {
            break;
        }
        at += 8 + m * (jsize) sizeof(jchar);
    }
    if (contact_data == NULL || at >= contact_length) {
        jsize size = 8 + n * (jsize) sizeof(jchar);
        contact_data = realloc(contact_data, (size_t) (contact_length + size));
        memcpy(contact_data + contact_length, &lang, 4);
        memcpy(contact_data + contact_length + 4, &n, 4);
        memcpy(contact_data + contact_length + 8, chars, (size_t) n * sizeof(jchar));
        contact_length += size;
        added = JNI_TRUE;
    }
    (*env)->ReleaseStringChars(env, word, chars);
    return added;
}

static jbyteArray JNICALL getContactDataNative(JNIEnv *env, jobject self) {
    jbyteArray out;
    if (contact_data == NULL) {
        return NULL;
    }
    out = (*env)->NewByteArray(env, contact_length);
    (*env)->SetByteArrayRegion(env, out, 0, contact_length, contact_data);
    return out;
}

static jboolean JNICALL clearContactDataNative(JNIEnv *env, jobject self) {
    setContactDataNative(env, self, NULL);
    return JNI_TRUE;
}

/* ---- learned words and contact names offered for their spelling ---- */

#define MAX_SYLLABLES 16
#define READABLE_MAX 1024

/* The characters that each syllable of the last offered_words spelling reads as. */
static unsigned short readable[MAX_SYLLABLES][READABLE_MAX];
static size_t readable_count[MAX_SYLLABLES];

/* The characters that libgooglepinyin lists for the syllable (length letters at p) alone. */
static size_t read_syllable(const char *p, size_t length, unsigned short *into) {
    unsigned short buffer[MAX_CANDIDATE_LENGTH];
    size_t count = gpy_search(p, length), c, n = 0;
    for (c = 0; c < count && n < READABLE_MAX; c++) {
        if (gpy_candidate(c, buffer, MAX_CANDIDATE_LENGTH - 1) == 1) {
            into[n++] = buffer[0];
        }
    }
    return n;
}

/* The characters that each syllable reads as, searched the first time that the nine keys need them. */
static unsigned short syllable_chars[SYLLABLE_COUNT][READABLE_MAX];
static size_t syllable_char_count[SYLLABLE_COUNT];
static char syllable_searched[SYLLABLE_COUNT];

/*
 * Whether the characters read, one a syllable, as syllables whose letters' keys are all the
 * typed digits (as the lexicon words fit them, see cell_matches).
 */
static int fits_digits(const jchar *chars, jsize length, const char *typed) {
    size_t i, j;
    if (length == 0) {
        return *typed == '\0';
    }
    for (i = 0; i < SYLLABLE_COUNT; i++) {
        if (!syllable_fits(SYLLABLES[i], typed)) {
            continue;
        }
        if (!syllable_searched[i]) {
            syllable_char_count[i] = read_syllable(SYLLABLES[i], strlen(SYLLABLES[i]), syllable_chars[i]);
            syllable_searched[i] = 1;
        }
        for (j = 0; j < syllable_char_count[i] && syllable_chars[i][j] != chars[0]; j++) {
        }
        if (j < syllable_char_count[i] && fits_digits(chars + 1, length - 1, typed + strlen(SYLLABLES[i]))) {
            return 1;
        }
    }
    return 0;
}

/* Adds the word to out if it reads as the syllables (or, if digits are given, fits them). */
static void offer(offered_word *out, size_t *n, const jchar *chars, jsize length, jint flag, size_t syllables,
                  const char *digits) {
    size_t i, j;
    if (digits != NULL ? !fits_digits(chars, length, digits) : (size_t) length != syllables) {
        return;
    }
    for (i = 0; digits == NULL && i < syllables; i++) {
        for (j = 0; j < readable_count[i] && readable[i][j] != chars[i]; j++) {
        }
        if (j == readable_count[i]) {
            return;
        }
    }
    for (i = 0; i < *n; i++) {
        if (out[i].length == length && memcmp(out[i].chars, chars, (size_t) length * sizeof(jchar)) == 0) {
            out[i].flag |= flag;
            return;
        }
    }
    if (*n < OFFERED_MAX) {
        out[*n].chars = chars;
        out[*n].length = length;
        out[*n].flag = flag;
        (*n)++;
    }
}

/* Walks the name records of the contact data (language, length, characters) while they last. */
#define FOR_CONTACTS(at, m, chars) \
    for (at = 0; contact_data != NULL && at + 8 <= contact_length \
            && (memcpy(&m, contact_data + at + 4, 4), m >= 0) \
            && (long) at + 8 + (long) m * 2 <= (long) contact_length \
            && ((chars = (const jchar *) (contact_data + at + 8)), 1); at += 8 + m * 2)

/*
 * Lists in out the learned words (the most recent first), then the contact names, that read as
 * the whole composition ("ou'yang'na'na"), one character a syllable: a character reads as a
 * syllable when libgooglepinyin lists it for that syllable alone. On the nine keys (digits
 * given) they read as any syllables whose keys are all the digits (see fits_digits). Tells in
 * *searched whether the decoder was left on another search.
 */
static size_t offered_words(const char *composition, const char *digits, offered_word *out, int *searched) {
    size_t syllables = 1, i, n = 0;
    const char *p = composition;
    const jchar *chars;
    cached_word *w;
    jsize at;
    jint m;
    int wanted = 0;
    for (i = 0; composition[i] != '\0'; i++) {
        syllables += composition[i] == '\'';
    }
    if (composition[0] == '\0' || syllables > MAX_SYLLABLES) {
        return 0;
    }
    for (w = word_cache; w != NULL; w = w->next) {
        wanted |= digits != NULL || (size_t) w->length == syllables;
    }
    FOR_CONTACTS(at, m, chars) {
        wanted |= digits != NULL || (size_t) m == syllables;
    }
    if (!wanted) {
        return 0;
    }
    *searched = 1;
    for (i = 0; digits == NULL && i < syllables; i++) {
        const char *end = strchr(p, '\'');
        size_t length = end != NULL ? (size_t) (end - p) : strlen(p);
        readable_count[i] = read_syllable(p, length, readable[i]);
        p += length + 1;
    }
    for (w = word_cache; w != NULL; w = w->next) {
        offer(out, &n, w->chars, w->length, 0x0001, syllables, digits);
    }
    FOR_CONTACTS(at, m, chars) {
        offer(out, &n, chars, (jsize) m, 0x0800, syllables, digits);
    }
    return n;
}

/* ---- fuzzy pinyin ---- */

/* The pairs that the fuzzy pinyin dialog flags (its bits): initials, then finals. */
static jint fuzzy_flags;

static const struct {
    jint bit;
    const char *a, *b;
} FUZZY_PAIRS[] = {
    {1, "z", "zh"}, {1 << 1, "c", "ch"}, {1 << 2, "s", "sh"}, {1 << 3, "n", "l"}, {1 << 4, "f", "h"},
    {1 << 8, "an", "ang"}, {1 << 9, "en", "eng"}, {1 << 10, "in", "ing"}, {1 << 11, "ian", "iang"},
    {1 << 12, "uan", "uang"}
};
#define FUZZY_PAIR_COUNT (sizeof FUZZY_PAIRS / sizeof FUZZY_PAIRS[0])
#define FUZZY_SPELLINGS 16

static void JNICALL setPinyinFuzzyFlagNative(JNIEnv *env, jclass cls, jint flags) {
    fuzzy_flags = flags;
}

/* 2 if the letters are a syllable, 1 if they begin one, else 0. */
static int syllable_kind(const char *s, size_t len) {
    size_t i;
    int kind = 0;
    for (i = 0; i < SYLLABLE_COUNT && kind < 2; i++) {
        if (strncmp(SYLLABLES[i], s, len) == 0) {
            kind = SYLLABLES[i][len] == '\0' ? 2 : 1;
        }
    }
    return kind;
}

/*
 * Writes to out the spellings of the syllable (its own first) that the flagged pairs give: its
 * initial (zh, ch, sh or the consonant before the vowels) and its final each as typed or as the
 * other of a flagged pair, where that spells a syllable (or, for one typed in part, begins one).
 */
static size_t syllable_variants(const char *s, size_t len, char out[4][8]) {
    size_t initial = len >= 2 && s[1] == 'h' && strchr("zcs", s[0]) != NULL ? 2
            : len > 0 && strchr("aoe", s[0]) == NULL ? 1 : 0;
    const char *initials[2], *finals[2];
    size_t ni = 1, nf = 1, i, f, p, n = 0;
    char own_initial[3] = "", own_final[8] = "";
    int kind = syllable_kind(s, len);
    if (len >= 8) {
        return 0;
    }
    memcpy(own_initial, s, initial);
    memcpy(own_final, s + initial, len - initial);
    initials[0] = own_initial;
    finals[0] = own_final;
    for (p = 0; p < FUZZY_PAIR_COUNT; p++) {
        const char *a = FUZZY_PAIRS[p].a, *b = FUZZY_PAIRS[p].b;
        int pair_of_initials = FUZZY_PAIRS[p].bit < (1 << 8);
        const char *own = pair_of_initials ? own_initial : own_final;
        const char *swap = strcmp(own, a) == 0 ? b : strcmp(own, b) == 0 ? a : NULL;
        if ((fuzzy_flags & FUZZY_PAIRS[p].bit) == 0 || swap == NULL) {
            continue;
        }
        if (pair_of_initials) {
            initials[ni++] = swap;
        } else {
            finals[nf++] = swap;
        }
    }
    for (i = 0; i < ni; i++) {
        for (f = 0; f < nf; f++) {
            size_t li = strlen(initials[i]), lf = strlen(finals[f]);
            if (li + lf < 8) {
                memcpy(out[n], initials[i], li);
                memcpy(out[n] + li, finals[f], lf + 1);
                if (n == 0 || syllable_kind(out[n], li + lf) >= (kind == 2 ? 2 : 1)) {
                    n++;
                }
            }
        }
    }
    return n;
}

/*
 * The words of the other spellings that the flagged fuzzy pairs give to the composition
 * ("zong'guo" with z = zh: "zhong'guo"), each spelling's whole-spelling candidates (a character a
 * syllable) in turn, at most FUZZY_MAX, kept in fuzzy_chars. Tells in *searched whether the
 * decoder was left on another search.
 */
static size_t fuzzy_words(const char *composition, int *searched) {
    char variants[MAX_SYLLABLES][4][8], spelling[MAX_SPELLING_LENGTH * 4];
    size_t counts[MAX_SYLLABLES], choice[MAX_SYLLABLES], syllables = 1, spellings = 1, n = 0, i, each;
    const char *p = composition;
    unsigned short buffer[MAX_CANDIDATE_LENGTH];
    for (i = 0; composition[i] != '\0'; i++) {
        syllables += composition[i] == '\'';
    }
    if (fuzzy_flags == 0 || composition[0] == '\0' || syllables > FUZZY_WORD_LENGTH) {
        return 0;
    }
    for (i = 0; i < syllables; i++) {
        const char *end = strchr(p, '\'');
        size_t length = end != NULL ? (size_t) (end - p) : strlen(p);
        counts[i] = syllable_variants(p, length, variants[i]);
        if (counts[i] == 0) {
            return 0;
        }
        choice[i] = 0;
        spellings = spellings * counts[i] > FUZZY_SPELLINGS ? FUZZY_SPELLINGS + 1 : spellings * counts[i];
        p += length + 1;
    }
    /* The room is shared by the other spellings. */
    each = spellings > 1 ? FUZZY_MAX / (spellings - 1 < FUZZY_SPELLINGS ? spellings - 1 : FUZZY_SPELLINGS) : 0;
    spellings = 0;
    /* Each choice of the syllables' spellings but the typed one, while there is room. */
    for (;;) {
        size_t o = 0, count, c, taken = 0, starts_count;
        const unsigned short *starts = NULL;
        for (i = 0; i < syllables && ++choice[i] == counts[i]; i++) {
            choice[i] = 0;
        }
        if (i == syllables || ++spellings > FUZZY_SPELLINGS) {
            break;
        }
        for (i = 0; i < syllables; i++) {
            size_t l = strlen(variants[i][choice[i]]);
            if (i > 0) {
                spelling[o++] = '\'';
            }
            memcpy(spelling + o, variants[i][choice[i]], l);
            o += l;
        }
        spelling[o] = '\0';
        *searched = 1;
        count = gpy_search(spelling, o);
        starts_count = gpy_spelling_starts(&starts);
        for (c = 0; c < count && n < FUZZY_MAX && taken < each && starts_count == syllables; c++) {
            size_t length = gpy_candidate(c, buffer, MAX_CANDIDATE_LENGTH - 1), w;
            if (length != syllables) {
                break;
            }
            for (w = 0; w < n && (fuzzy_length[w] != length
                    || memcmp(fuzzy_chars[w], buffer, length * sizeof(jchar)) != 0); w++) {
            }
            if (w == n) {
                memcpy(fuzzy_chars[n], buffer, length * sizeof(jchar));
                fuzzy_length[n++] = length;
                taken++;
            }
        }
    }
    return n;
}

/* ---- session, sizes and flags ---- */

static jobjectArray JNICALL initNative(JNIEnv *env, jobject self, jstring apkPath) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

static void JNICALL getPinyinCandidateFlagsMaskNative(JNIEnv *env, jclass cls, jobject flags) {
    /*
     * Distinct bits; of them only a learned word's (cache) and a contact name's are carried. A
     * learned word is 1, the flag that the candidate bar takes for a user word when it reads no
     * masks.
     */
    set_int_field(env, flags, "flagMaskCache", 0x0001);
    set_int_field(env, flags, "flagMaskContext", 0x0200);
    set_int_field(env, flags, "flagMaskEnglish", 0x0400);
    set_int_field(env, flags, "flagMaskEudwName", 0x0800);
    set_int_field(env, flags, "flagMaskNGram", 0x1000);
    set_int_field(env, flags, "flagMaskSys", 0x2000);
    set_int_field(env, flags, "flagMaskUpdate", 0x4000);
    set_int_field(env, flags, "flagMaskZheGaiCi", 0x8000);
}

static jint JNICALL getPinyinMatchedSuggestionCountOnceNative(JNIEnv *env, jclass cls) {
    return PINYIN_PAGE_SIZE;
}

static jint JNICALL getAssociationSuggestionMaxCountNative(JNIEnv *env, jclass cls) {
    return ASSOCIATION_MAX;
}

static jint JNICALL getMaxCrcResultCountNative(JNIEnv *env, jclass cls) {
    return MAX_CRC_RESULTS;
}

static jstring JNICALL getEngineLibVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "csk2adapter stand-in (googlepinyin)");
}

static jint JNICALL getProcessorsNumNative(JNIEnv *env, jclass cls) {
    long n = sysconf(_SC_NPROCESSORS_ONLN);
    return n > 0 ? (jint) n : 1;
}

static jboolean JNICALL setDictAndLdbDataPathNative(JNIEnv *env, jclass cls, jstring path) {
    const char *utf;
    if (path == NULL) {
        return JNI_FALSE;
    }
    utf = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(dict_dir, sizeof dict_dir, "%s", utf);
    (*env)->ReleaseStringUTFChars(env, path, utf);
    return JNI_TRUE;
}

static jboolean JNICALL setInputMethodNative(JNIEnv *env, jclass cls, jint id) {
    input_method_id = id;
    return JNI_TRUE;
}

static jint JNICALL getCurrentLDBIdNative(JNIEnv *env, jclass cls) {
    return input_method_id;
}

#define FLAG_ACCESSORS(setter, getter, var) \
    static void JNICALL setter(JNIEnv *env, jclass cls, jboolean value) { var = value; } \
    static jboolean JNICALL getter(JNIEnv *env, jclass cls) { return var; }

FLAG_ACCESSORS(setNeedAutoCorrectionNative, isNeedAutoCorrectionNative, need_auto_correction)
FLAG_ACCESSORS(setStrokeModeNative, isStrokeModeNative, stroke_mode)
FLAG_ACCESSORS(setUrlModeNative, isUrlModeNative, url_mode)
FLAG_ACCESSORS(setNeedEmojiAssociationNative, isNeedEmojiAssociationNative, need_emoji_association)
FLAG_ACCESSORS(setNeedEmoticonAssociationNative, isNeedEmoticonAssociationNative, need_emoticon_association)
FLAG_ACCESSORS(setNeedSymbolAssociationNative, isNeedSymbolAssociationNative, need_symbol_association)
FLAG_ACCESSORS(setNeedTransSc2TcNative, isNeedTransSc2TcNative, need_trans_sc2tc)
FLAG_ACCESSORS(setEnableGifAssociationNative, isEnableGifAssociationNative, gif_association)

static void JNICALL setChoosePinyinModeNative(JNIEnv *env, jclass cls, jboolean value) {
    choose_pinyin_mode = value;
}

/* ---- natives with nothing to do or nothing to report ---- */

static void JNICALL staticVoidInt(JNIEnv *env, jclass cls, jint value) {
}

static void JNICALL staticVoidBoolean(JNIEnv *env, jclass cls, jboolean value) {
}

static void JNICALL staticVoid(JNIEnv *env, jclass cls) {
}

static void JNICALL staticVoidObject(JNIEnv *env, jclass cls, jobject value) {
}

static void JNICALL instanceVoidObject(JNIEnv *env, jobject self, jobject value) {
}

static jboolean JNICALL staticFalseObject(JNIEnv *env, jclass cls, jobject value) {
    return JNI_FALSE;
}

static jboolean JNICALL staticFalseObjectObject(JNIEnv *env, jclass cls, jobject a, jobject b) {
    return JNI_FALSE;
}

static jboolean JNICALL staticFalseObjectObjectChar(JNIEnv *env, jclass cls, jobject a, jobject b, jchar c) {
    return JNI_FALSE;
}

static jboolean JNICALL staticFalseIntObject(JNIEnv *env, jclass cls, jint a, jobject b) {
    return JNI_FALSE;
}

static jboolean JNICALL staticFalse4Objects(JNIEnv *env, jclass cls, jobject a, jobject b, jobject c, jobject d) {
    return JNI_FALSE;
}

static jobject JNICALL staticNullObject(JNIEnv *env, jclass cls, jobject value) {
    return NULL;
}

static jstring JNICALL indicQueryMultitapNative(JNIEnv *env, jclass cls, jint c0, jchar previous, jchar current) {
    return NULL;
}

static void JNICALL transSc2TcNative(JNIEnv *env, jclass cls, jobjectArray scCodes, jobjectArray input) {
}

static jboolean JNICALL instanceFalseObject(JNIEnv *env, jobject self, jobject value) {
    return JNI_FALSE;
}

static jint JNICALL getCommonHeadSuggestionByPinyinNative(JNIEnv *env, jobject self, jstring pinyin,
        jshort tone, jobjectArray suggestions, jintArray matched) {
    return 0;
}

static jboolean JNICALL getSuggestionsByPinyinToneNative(JNIEnv *env, jobject self, jstring pinyin,
        jshort wordCount, jshort tone, jobjectArray suggestions, jshort limit, jintArray followTone,
        jboolean urlMode) {
    return JNI_FALSE;
}

static jboolean JNICALL getToneInfoByPinyinNative(JNIEnv *env, jobject self, jstring pinyin,
        jshort toneIndex, jobjectArray suggestions, jintArray matched, jboolean urlMode) {
    return JNI_FALSE;
}

static jboolean JNICALL latinPredictNative(JNIEnv *env, jobject self, jstring word, jstring language,
        jshort mode, jobjectArray suggestions, jshort limit) {
    return JNI_FALSE;
}

/* English QWERTY (keyboard types 8-10, search mode 5): the words that begin with the typed
 * letters, paged as latinMatchNative pages them. */
static jboolean JNICALL latinQueryAssociationNative(JNIEnv *env, jobject self, jstring input,
        jshort mode, jshort offset, jobject matchResult, jobjectArray suggestions) {
    return latinMatchNative(env, self, NULL, input, mode, offset, matchResult, suggestions, NULL);
}

static jboolean JNICALL UrlMatchNative(JNIEnv *env, jobject self, jstring input, jstring relateWord,
        jshort mode, jshort offset, jobject matchResult, jobjectArray suggestions, jintArray flags) {
    set_match_result(env, matchResult, 0, 0, 0);
    return JNI_FALSE;
}

static jboolean JNICALL matchOtherNative(JNIEnv *env, jobject self, jstring input, jshort index,
        jobject matchResult, jobjectArray candidates, jintArray lengths) {
    set_match_result(env, matchResult, 0, 0, 0);
    return JNI_FALSE;
}

static void JNICALL switchPinyinMatchDanziModeNative(JNIEnv *env, jclass cls, jint mode) {
    danzi_mode = mode;
}

/* ---- strokes (Debian's rime-data-stroke table: character, h/s/p/n/z strokes, weight) ---- */

typedef struct {
    char text[8];
    char *code;
    double weight;
} stroke_entry;

static stroke_entry *strokes;
static size_t stroke_count;
static int strokes_loaded;
static const char *stroke_typed;

static int compare_stroke_code(const void *a, const void *b) {
    return strcmp(((const stroke_entry *) a)->code, ((const stroke_entry *) b)->code);
}

static void load_strokes(void) {
    FILE *f;
    char line[512];
    size_t capacity = 0;
    strokes_loaded = 1;
    f = fopen(STROKE_TABLE, "r");
    if (f == NULL) {
        return;
    }
    while (fgets(line, sizeof line, f) != NULL) {
        char *code, *weight;
        if (line[0] == '#' || (code = strchr(line, '\t')) == NULL) {
            continue;
        }
        *code++ = '\0';
        weight = strchr(code, '\t');
        if (weight != NULL) {
            *weight++ = '\0';
        }
        code[strcspn(code, "\r\n")] = '\0';
        if (strlen(line) >= sizeof strokes->text || code[0] == '\0') {
            continue;
        }
        if (stroke_count == capacity) {
            capacity = capacity ? capacity * 2 : 65536;
            strokes = realloc(strokes, capacity * sizeof *strokes);
        }
        strcpy(strokes[stroke_count].text, line);
        strokes[stroke_count].code = strdup(code);
        strokes[stroke_count].weight = weight != NULL ? atof(weight) : 0;
        stroke_count++;
    }
    fclose(f);
    qsort(strokes, stroke_count, sizeof *strokes, compare_stroke_code);
}

/* The character as a Java string (the table's UTF-8 may hold characters past U+FFFF). */
static jstring new_character_string(JNIEnv *env, const char *text) {
    const unsigned char *p = (const unsigned char *) text;
    jchar out[8];
    jsize n = 0;
    while (*p != 0 && n + 2 <= 8) {
        unsigned long c = *p < 0x80 ? *p : *p >= 0xF0 ? *p & 0x07 : *p >= 0xE0 ? *p & 0x0F : *p & 0x1F;
        int extra = *p < 0x80 ? 0 : *p >= 0xF0 ? 3 : *p >= 0xE0 ? 2 : 1;
        for (p++; extra > 0 && (*p & 0xC0) == 0x80; extra--) {
            c = (c << 6) | (*p++ & 0x3F);
        }
        if (c >= 0x10000) {
            out[n++] = (jchar) (0xD800 + ((c - 0x10000) >> 10));
            out[n++] = (jchar) (0xDC00 + ((c - 0x10000) & 0x3FF));
        } else {
            out[n++] = (jchar) c;
        }
    }
    return (*env)->NewString(env, out, n);
}

/* A character whose strokes are all typed before one that goes on, then the more frequent. */
static int compare_stroke_match(const void *a, const void *b) {
    const stroke_entry *x = *(stroke_entry *const *) a, *y = *(stroke_entry *const *) b;
    int ex = strcmp(x->code, stroke_typed) == 0, ey = strcmp(y->code, stroke_typed) == 0;
    if (ex != ey) {
        return ey - ex;
    }
    if (x->weight != y->weight) {
        return x->weight < y->weight ? 1 : -1;
    }
    return strcmp(x->text, y->text);
}

/*
 * The characters whose strokes begin with the typed ones (keys 1 to 5: 一 h, 丨 s, 丿 p, 丶 n,
 * 乛 z; the letters themselves too), from index on; each takes all the typed strokes.
 */
static jboolean JNICALL matchStrokeNative(JNIEnv *env, jobject self, jstring input, jshort index,
        jobject matchResult, jobjectArray candidates, jintArray lengths) {
    static const char *const KEYS = "hspnz";
    char typed[MAX_SPELLING_LENGTH];
    const char *utf;
    stroke_entry **found;
    size_t n, i, lo = 0, hi, count = 0, shown = 0, exact = 0;
    jint k = 0, capacity = array_length(env, candidates), offset = (unsigned short) index;
    if (!strokes_loaded) {
        load_strokes();
    }
    if (input == NULL) {
        set_match_result(env, matchResult, 0, 0, 0);
        return JNI_FALSE;
    }
    utf = (*env)->GetStringUTFChars(env, input, NULL);
    n = strlen(utf);
    for (i = 0; i < n && i + 1 < sizeof typed; i++) {
        char c = (char) tolower((unsigned char) utf[i]);
        typed[i] = c >= '1' && c <= '5' ? KEYS[c - '1'] : strchr(KEYS, c) != NULL ? c : '\0';
        if (typed[i] == '\0') {
            break;
        }
    }
    (*env)->ReleaseStringUTFChars(env, input, utf);
    if (n == 0 || i < n || stroke_count == 0) {
        set_match_result(env, matchResult, 0, 0, 0);
        return JNI_FALSE;
    }
    typed[n] = '\0';
    hi = stroke_count;
    while (lo < hi) {
        size_t mid = lo + (hi - lo) / 2;
        if (strncmp(strokes[mid].code, typed, n) < 0) {
            lo = mid + 1;
        } else {
            hi = mid;
        }
    }
    for (hi = lo; hi < stroke_count && strncmp(strokes[hi].code, typed, n) == 0; hi++) {
    }
    found = malloc((hi - lo + 1) * sizeof *found);
    for (i = lo; i < hi; i++) {
        found[count++] = &strokes[i];
    }
    stroke_typed = typed;
    qsort(found, count, sizeof *found, compare_stroke_match);
    while (exact < count && strcmp(found[exact]->code, typed) == 0) {
        exact++;
    }
    for (i = 0; i < count && k < capacity; i++) {
        /* A character with two ways of writing it is listed once, where it ranks first. */
        int again = i > 0 && strcmp(found[i - 1]->text, found[i]->text) == 0;
        size_t j;
        jstring word;
        for (j = 0; !again && i >= exact && j < exact; j++) {
            again = strcmp(found[j]->text, found[i]->text) == 0;
        }
        if (again || shown++ < (size_t) offset) {
            continue;
        }
        word = new_character_string(env, found[i]->text);
        set_string(env, candidates, k, word);
        (*env)->DeleteLocalRef(env, word);
        set_int(env, lengths, k, (jint) n);
        k++;
    }
    free(found);
    set_match_result(env, matchResult, k, k, i < count ? 1 : 0);
    return k > 0 ? JNI_TRUE : JNI_FALSE;
}

/* ---- registration ---- */

#define S "Ljava/lang/String;"
#define SA "[Ljava/lang/String;"
#define SB "Ljava/lang/StringBuffer;"

static const JNINativeMethod METHODS[] = {
    /* static */
    {"appendAppContextIDMapNative", "(I" S ")Z", (void *) staticFalseIntObject},
    {"chineseUpdateAssociationCacheNative", "(" S S ")Z", (void *) staticFalseObjectObject},
    {"clearAppContextIDMapNative", "()V", (void *) staticVoid},
    {"clearAppContextIDMapSingleNative", "(I)V", (void *) staticVoidInt},
    {"getAssociationSuggestionMaxCountNative", "()I", (void *) getAssociationSuggestionMaxCountNative},
    {"getCurrentLDBIdNative", "()I", (void *) getCurrentLDBIdNative},
    {"getDigit2PinyinNative", "(" S SB "[I)Z", (void *) getDigit2PinyinNative},
    {"getEngineLibVersion", "()" S, (void *) getEngineLibVersion},
    {"getLogArray", "(" SA ")V", (void *) staticVoidObject},
    {"getMaxCrcResultCountNative", "()I", (void *) getMaxCrcResultCountNative},
    {"getPinyinCandidateFlagsMaskNative", "(" CANDIDATE_FLAGS ")V", (void *) getPinyinCandidateFlagsMaskNative},
    {"getPinyinMatchedSuggestionCountOnceNative", "()I", (void *) getPinyinMatchedSuggestionCountOnceNative},
    {"getPinyinOfStringNative", "(" S SB "C)Z", (void *) staticFalseObjectObjectChar},
    {"getProcessorsNumNative", "()I", (void *) getProcessorsNumNative},
    {"hanziPinyin2CodeNative", "(" S SA SB ")Z", (void *) staticFalse4Objects},
    {"indicQueryMultitapNative", "(ICC)" S, (void *) indicQueryMultitapNative},
    {"isEnableGifAssociationNative", "()Z", (void *) isEnableGifAssociationNative},
    {"isNeedAutoCorrectionNative", "()Z", (void *) isNeedAutoCorrectionNative},
    {"isNeedEmojiAssociationNative", "()Z", (void *) isNeedEmojiAssociationNative},
    {"isNeedEmoticonAssociationNative", "()Z", (void *) isNeedEmoticonAssociationNative},
    {"isNeedSymbolAssociationNative", "()Z", (void *) isNeedSymbolAssociationNative},
    {"isNeedTransSc2TcNative", "()Z", (void *) isNeedTransSc2TcNative},
    {"isStrokeModeNative", "()Z", (void *) isStrokeModeNative},
    {"isUrlModeNative", "()Z", (void *) isUrlModeNative},
    {"loadAssoCacheUserDataNative", "(" S ")V", (void *) staticVoidObject},
    {"loadLocCxtNative", "(" S ")Z", (void *) staticFalseObject},
    {"pinyinClearHistoryForCorrectionNative", "()V", (void *) staticVoid},
    {"readUpdateWordsNative", "(" S ")" S, (void *) staticNullObject},
    {"releaseLocCxtNative", "()V", (void *) staticVoid},
    {"reloadBdbModelNative", "(" S ")Z", (void *) staticFalseObject},
    {"reloadNgramModelNative", "(" S S S S ")Z", (void *) staticFalse4Objects},
    {"saveAssoCacheUserDataNative", "(" S ")Z", (void *) staticFalseObject},
    {"setAppContextIDNative", "(I)V", (void *) staticVoidInt},
    {"setChoosePinyinModeNative", "(Z)V", (void *) setChoosePinyinModeNative},
    {"setDictAndLdbDataPathNative", "(" S ")Z", (void *) setDictAndLdbDataPathNative},
    {"setEnableCacheCandLogsNative", "(Z)V", (void *) staticVoidBoolean},
    {"setEnableGifAssociationNative", "(Z)V", (void *) setEnableGifAssociationNative},
    {"setEnableOutputLogsNative", "(Z)V", (void *) staticVoidBoolean},
    {"setInputMethodNative", "(I)Z", (void *) setInputMethodNative},
    {"setNeedAutoCorrectionNative", "(Z)V", (void *) setNeedAutoCorrectionNative},
    {"setNeedEmojiAssociationNative", "(Z)V", (void *) setNeedEmojiAssociationNative},
    {"setNeedEmoticonAssociationNative", "(Z)V", (void *) setNeedEmoticonAssociationNative},
    {"setNeedSymbolAssociationNative", "(Z)V", (void *) setNeedSymbolAssociationNative},
    {"setNeedTransSc2TcNative", "(Z)V", (void *) setNeedTransSc2TcNative},
    {"setPinyinFuzzyFlagNative", "(I)V", (void *) setPinyinFuzzyFlagNative},
    {"setStrokeModeNative", "(Z)V", (void *) setStrokeModeNative},
    {"setUrlModeNative", "(Z)V", (void *) setUrlModeNative},
    {"switchPinyinDigitMatchFlagNative", "(I)V", (void *) staticVoidInt},
    {"switchPinyinMatchDanziModeNative", "(I)V", (void *) switchPinyinMatchDanziModeNative},
    {"transSc2TcNative", "(" SA SA ")V", (void *) transSc2TcNative},
    {"wordCode2PinyinNative", "(" S SB "C)Z", (void *) staticFalseObjectObjectChar},
    {"wordCode2RealHanziNative", "(" S SB ")Z", (void *) staticFalseObjectObject},
    /* instance */
    {"UrlMatchNative", "(" S S "SS" MATCH_RESULT SA "[I)Z", (void *) UrlMatchNative},
    {"appendCellDictNative", "(" S S ")Z", (void *) appendCellDictNative},
    {"chineseQueryAssociationNative", "(C" MATCH_RESULT SA SA "S[I)Z", (void *) chineseQueryAssociationByChar},
    {"chineseQueryAssociationNative", "(" S S S MATCH_RESULT SA SA "S[I)Z", (void *) chineseQueryAssociationByPrefix},
    {"clearContactDataNative", "()Z", (void *) clearContactDataNative},
    {"clearUserDataNative", "(Z)Z", (void *) clearUserDataNative},
    {"findCacheNative", "(I" S "S)Z", (void *) findCacheNative},
    {"getCommonHeadSuggestionByPinyinNative", "(" S "S" SA "[I)I", (void *) getCommonHeadSuggestionByPinyinNative},
    {"getContactDataNative", "()[B", (void *) getContactDataNative},
    {"getPinyinTableNative", "(" SA ")I", (void *) getPinyinTableNative},
    {"getPinyinTotalCountNative", "()I", (void *) getPinyinTotalCountNative},
    {"getSuggestionsByPinyinToneNative", "(" S "SS" SA "S[IZ)Z", (void *) getSuggestionsByPinyinToneNative},
    {"getToneInfoByPinyinNative", "(" S "S" SA "[IZ)Z", (void *) getToneInfoByPinyinNative},
    {"initNative", "(" S ")" SA, (void *) initNative},
    {"latinMatchNative", "(" S S "SS" MATCH_RESULT SA "[I)Z", (void *) latinMatchNative},
    {"latinPredictNative", "(" S S "S" SA "S)Z", (void *) latinPredictNative},
    {"latinQueryAssociationNative", "(" S "SS" MATCH_RESULT SA ")Z", (void *) latinQueryAssociationNative},
    {"loadUserDataNative", "(" S ")V", (void *) loadUserDataNative},
    {"matchPinyinDigitNative", "(" S S "S" SA MATCH_RESULT SB SA SA "[[I[I[I" SA SA "ZS)Z", (void *) matchPinyinDigitNative},
    {"matchPinyinNative", "(" S S "S" MATCH_RESULT SB SA SA "[[I[I[IZS[[I[[[C)Z", (void *) matchPinyinNative},
    {"matchStrokeNative", "(" S "S" MATCH_RESULT SA "[I)Z", (void *) matchStrokeNative},
    {"matchZhuyinNative", "(" S "S" MATCH_RESULT SA "[I)Z", (void *) matchOtherNative},
    {"removeCacheNative", "(I" S "S)Z", (void *) removeCacheNative},
    {"removeCellDictNative", "(" S ")Z", (void *) instanceFalseObject},
    {"saveUserDataNative", "(" S ")Z", (void *) saveUserDataNative},
    {"setContactDataNative", "([B)V", (void *) setContactDataNative},
    {"setUpdateWordsNative", "([B)V", (void *) instanceVoidObject},
    {"updateCacheNative", "(I" S "S)Z", (void *) updateCacheNative},
    {"updateContactEduwNative", "(I" S "S)Z", (void *) updateContactEduwNative},
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    jclass engine;
    size_t i;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    engine = (*env)->FindClass(env, ENGINE_CLASS);
    if (engine == NULL) {
        (*env)->ExceptionClear(env);
        return JNI_VERSION_1_6;
    }
    for (i = 0; i < sizeof METHODS / sizeof METHODS[0]; i++) {
        if ((*env)->RegisterNatives(env, engine, &METHODS[i], 1) != JNI_OK) {
            (*env)->ExceptionClear(env);
        }
    }
    return JNI_VERSION_1_6;
}
