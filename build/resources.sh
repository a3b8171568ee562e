#!/usr/bin/env bash
# Puts each AAR's classes on the class paths and makes R and the resource package with aapt.
# $1: the build directory; $2: the library packages whose classes use their own R.
set -e
T="$1"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
unpack() { # aar, classes dir
  local d="$T/aar-x/$(basename "$1" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
  done
  return 0
}
for a in "$T"/aar/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do unpack "$a" "$T/test-classes"; done
RES=()
for a in "$T"/aar/main/*.aar; do
  r="$T/aar-x/$(basename "$a" .aar)/res"
  [ -d "$r" ] && RES+=(-S "$r")
done
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" --auto-add-overlay --extra-packages "$2" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F "$T/app.ap_"
