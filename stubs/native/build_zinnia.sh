#!/bin/sh
# Builds the handwriting recognizer's stand-in (the native side of
# com.ralberen.keyboard.handwriting.HandwritingEngine) into <out dir>/libzinniahw.so (default:
# target/native). Needs gcc, a JDK, and Debian's libzinnia-dev and tegaki-zinnia-simplified-chinese.
# Run the JVM with -Djava.library.path=<out dir>.
set -e
cd "$(dirname "$0")"
OUT=${1:-../../target/native}
mkdir -p "$OUT"
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
MODEL=$(dpkg -L tegaki-zinnia-simplified-chinese 2>/dev/null | grep 'zh_CN\.model$' | head -1)
[ -n "$MODEL" ] || MODEL=/usr/share/tegaki/models/zinnia/handwriting-zh_CN.model
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    $(pkg-config --cflags zinnia) -DZINNIA_MODEL="\"$MODEL\"" zinniahw.c \
    -o "$OUT/libzinniahw.so" $(pkg-config --libs zinnia)
echo "built $OUT/libzinniahw.so"
