#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied into <build>/aars (their classes
# go to the main or test class folder) and runs Debian's aapt, which writes com.stranger.twoboost.R,
# the libraries' R classes and the resources package that Robolectric loads.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
build="${1:-$root/target}"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/classes" "$build/test-classes" "$build/generated-sources/aapt"

res_dirs=()
packages=()
for kind in main test; do
  [ "$kind" = main ] && dest="$build/classes" || dest="$build/test-classes"
  for aar in "$build/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    out="$build/aars/unpacked/$name"
    if [ ! -e "$out/.done" ]; then
      rm -rf "$out" && mkdir -p "$out"
      unzip -q -o "$aar" -d "$out"
      for jar in "$out/classes.jar" "$out"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
      done
      touch "$out/.done"
    fi
    [ "$kind" = main ] || continue
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
      res_dirs+=(-S "$out/res")
    fi
    if [ -s "$out/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

manifest="$root/src/main/AndroidManifest.xml"
apk="$build/resources.ap_"
stamp="$build/aapt.stamp"
inputs="$( (find "$root/src/main/res" "$root/src/main/assets" "$manifest" -type f -printf '%p %s %T@\n' 2>/dev/null; printf '%s\n' "${res_dirs[@]}") | sort | md5sum)"
if [ ! -e "$stamp" ] || [ "$(cat "$stamp")" != "$inputs" ] || [ ! -e "$apk" ]; then
  extra="$(IFS=:; echo "${packages[*]}")"
  aapt package -f -m --auto-add-overlay \
    -M "$manifest" -I "$framework" \
    -S "$root/src/main/res" "${res_dirs[@]}" \
    -A "$root/src/main/assets" \
    --custom-package com.stranger.twoboost --extra-packages "$extra" \
    -J "$build/generated-sources/aapt" -F "$apk"
  echo "$inputs" > "$stamp"
fi

mkdir -p "$build/test-classes/com/android/tools"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=com.stranger.twoboost
PROPS
