#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes and links
# the app's resources with theirs, so that aapt writes R (target/gen) and the resource APK that
# Robolectric loads (named in target/test-classes/com/android/tools/test_config.properties).
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$base/target"
mkdir -p classes test-classes/com/android/tools gen
S=(); P=''
for a in aar/*.aar; do
    d=aar/$(basename "$a" .aar)
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'; fi
    if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${S[@]}" \
    --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.valdevio.tcont\n' \
    "$base/src/main/AndroidManifest.xml" "$base/target/resources.ap_" > test-classes/com/android/tools/test_config.properties
