#!/usr/bin/env bash
# generate-sources step (run by exec-maven-plugin from the project dir).
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
T=target GEN=target/generated-sources/r
# up to date? (keeps warm builds from recompiling the R classes)
if [ -f $T/resources.ap_ ] && [ -f $T/test-classes/com/android/tools/test_config.properties ] &&
   [ -z "$(find pom.xml aapt.sh src/main/AndroidManifest.xml src/main/res src/main/assets $T/aars -newer $T/resources.ap_ 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf "$GEN" && mkdir -p "$GEN" "$T/aar" "$T/classes" "$T/test-classes/com/android/tools"

res=() pkgs=()
for aar in "$T"/aars/*.aar; do          # copied there by maven-dependency-plugin
  d=$T/aar/$(basename "$aar" .aar)
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  # library classes (+ bundled jars) go straight onto the compile/test class path
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  has_res=$( [ -d "$d/res" ] && ls -A "$d/res" || true )
  if [ -n "$has_res" ]; then res+=(-S "$d/res"); fi
  # an R class for every library package that has symbols (as the Android Gradle plugin does)
  if [ -n "$has_res" ] || [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# app res first: for aapt the first -S wins; --auto-add-overlay adds the rest
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" -F "$T/resources.ap_" --custom-package com.dallalix.teldatro \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"

# Robolectric (binary resources mode) reads this from the test class path
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dallalix.teldatro
PROPS
