#!/bin/bash
# Runs at generate-sources (pom.xml): stages the sources that are in the build, puts the AARs'
# classes on the class path and makes R and the resource package with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target

# 1. The staged build: every source of src/main/java and stubs/ but the files listed in pom.xml.
sed -n '/OUT-OF-BUILD-START/,/OUT-OF-BUILD-END/p' pom.xml | sed '1d;$d' | sed 's/^ *//;s/ *$//' | grep -v '^$' | sort > $T/out-of-build.txt || true
# A work tree's own trial: build/in-build.local (not tracked) names listed files to compile anyway.
if [ -f build/in-build.local ]; then
  sort -u build/in-build.local | comm -23 $T/out-of-build.txt - > $T/out-of-build.tmp && mv $T/out-of-build.tmp $T/out-of-build.txt
fi
rm -rf $T/stage && mkdir -p $T/stage
for root in src/main/java stubs/java; do
  [ -d $root ] || continue
  (cd $root && find . -name '*.java' -o -name '*.kt' | sed 's|^\./||') | sort | comm -23 - $T/out-of-build.txt | while read -r f; do
    mkdir -p "$T/stage/$(dirname "$f")"
    ln -sf "$PWD/$root/$f" "$T/stage/$f"
  done
done
echo "prepare: $(find $T/stage -type l | wc -l) sources staged, $(wc -l < $T/out-of-build.txt) files out of the build"

# 2. The AARs' classes on the class path (androidx.test's on the test class path only).
mkdir -p $T/classes $T/test-classes $T/aar
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; fi
  dest=$T/classes
  case "$name" in androidx.test*) dest=$T/test-classes;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d $dest -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  done
done

# 3. R for the app and the packages that import it, and the resource package Robolectric reads.
RES_ARGS=(); PKGS=com.ralberen.biz:com.cyralin.novellibrary:com.donkingliang.imageselector:com.zy.tp
for dir in $T/aar/*; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS=$PKGS:$pkg
  fi
done
mkdir -p $T/generated-sources/r src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
  -I "$FRAMEWORK_RES" --extra-packages "$PKGS" -F $T/resources.ap_

# 4. The pinyin engine's native stand-in (stubs/native): libcsk2adapter.so for Engine.
sh stubs/native/build.sh "$PWD/$T/native" > /dev/null
# 5. The handwriting recognizer's native stand-in (stubs/native): libzinniahw.so for HandwritingEngine.
sh stubs/native/build_zinnia.sh "$PWD/$T/native" > /dev/null
