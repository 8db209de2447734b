#!/bin/sh
# Unpacks the AAR dependencies (their classes onto the class path, their res/ to aapt) and makes R
# and the resource package target/app.ap_ with aapt, as ../shared/BUILD.md describes.
set -e
T=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar-x"
RES=""
PKGS="com.dradalia.camerafi_lib:com.dradalia.camerafi.live.youtube_lib:com.facebook:com.kyleduo.switchbutton"
for aar in "$T"/aar/*/*.aar; do
  [ -f "$aar" ] || continue
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  x="$T/aar-x/$scope/$name"
  if [ ! -d "$x" ]; then
    mkdir -p "$x"
    unzip -q -o "$aar" -d "$x"
    out="$T/classes"
    [ "$scope" = test ] && out="$T/test-classes"
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$out"
    for jar in "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
  fi
  case "$name" in androidx.*) continue ;; esac
  [ "$scope" = test ] && continue
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    RES="$RES -S $x/res"
    pkg=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case ":$PKGS:" in *":$pkg:"*) ;; *) PKGS="$PKGS:$pkg" ;; esac
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -J "$T/generated-sources/r" -F "$T/app.ap_" -I "$FRAMEWORK" --extra-packages "$PKGS"
