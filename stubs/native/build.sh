#!/bin/sh
# Builds the stand-in for libcsk2adapter (the native side of com.brinotro.chocolateime.Engine)
# into <out dir>/libcsk2adapter.so (default: target/native), and the replacement server's cloud
# pinyin program <out dir>/cloud_pinyin. Needs gcc, g++, a JDK, and Debian's libgooglepinyin0-dev,
# wamerican and rime-data-stroke. Run the JVM with -Djava.library.path=<out dir>.
set -e
cd "$(dirname "$0")"
OUT=${1:-../../target/native}
mkdir -p "$OUT"
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
GPY_LIBDIR=$(pkg-config --variable=libdir googlepinyin)
GPY_DICT=$GPY_LIBDIR/googlepinyin/data/dict_pinyin.dat
[ -f "$GPY_DICT" ] || GPY_DICT=$(dpkg -L libgooglepinyin0 | grep 'dict_pinyin.dat$' | head -1)
WORDS=/usr/share/dict/american-english
STROKES=$(dpkg -L rime-data-stroke | grep '/stroke.table.txt$' | head -1)
g++ -c -fPIC -O2 $(pkg-config --cflags googlepinyin) gpy_shim.cpp -o "$OUT/gpy_shim.o"
gcc -c -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -DGPY_SYS_DICT="\"$GPY_DICT\"" -DWORD_LIST="\"$WORDS\"" -DSTROKE_TABLE="\"$STROKES\"" csk2adapter.c -o "$OUT/csk2adapter.o"
g++ -shared -o "$OUT/libcsk2adapter.so" "$OUT/csk2adapter.o" "$OUT/gpy_shim.o" \
    $(pkg-config --libs googlepinyin)
# The replacement server's cloud pinyin (stubs/java/backend) runs this program.
gcc -O2 -Wall -DGPY_SYS_DICT="\"$GPY_DICT\"" cloud_pinyin.c "$OUT/gpy_shim.o" -o "$OUT/cloud_pinyin" \
    $(pkg-config --libs googlepinyin) -lstdc++
echo "built $OUT/libcsk2adapter.so"
