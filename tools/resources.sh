#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and makes R with aapt. Takes the build directory (default target).
set -e
cd "$(dirname "$0")/.."
t=${1:-target}
for f in $t/aar/*.aar $t/test-aar/*.aar; do d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"; done
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
for d in $t/aar/*/; do [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $t/classes -x 'META-INF/*'; done
for d in $t/test-aar/*/; do [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $t/test-classes -x 'META-INF/*'; done
res=(); pkgs=()
for d in $t/aar/*/; do
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] || continue
  res+=(-S $d/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages $(IFS=:; echo "${pkgs[*]}") -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
