#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin wrote the
# ':'-separated paths of the app's AARs to target/aars.txt and of test-only AARs to target/test-aars.txt.
# Unpacks the AARs, compiles the resources with Debian's aapt into target/resources.ap_ (the APK that
# Robolectric loads) and R classes for the app and every library package, and writes Robolectric's
# test_config.properties.
# usage: aapt.sh <project basedir> <project build dir>
set -euo pipefail
base=$1 out=$2
framework=/usr/share/android-framework-res/framework-res.apk
res=() pkgs=()
rm -rf "$out/aar"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"

# test-only AARs: code only, into target/test-classes
while read -r aar; do
  [ -n "$aar" ] || continue
  d=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out/test-classes"; fi
done < <(tr : '\n' < "$out/test-aars.txt"; echo)   # echo: the list has no trailing newline

# app AARs: code into target/classes, resources overlaid on the app's, an R class for each package
while read -r aar; do
  [ -n "$aar" ] || continue
  d=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done < <(tr : '\n' < "$out/aars.txt"; echo)

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  ${extra:+--extra-packages "$extra"}

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.selvobex.ridealarm
PROPS
