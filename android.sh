#!/usr/bin/env bash
# Build step that Maven has no plugin for: puts each AAR's classes into target/classes, makes R for
# the app and every library package with Debian's aapt, and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $out/aar $out/assets $out/r && mkdir -p $out/aar $out/assets $out/r $out/classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $(tr ':' ' ' < $out/aars.txt); do
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d $out/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $out/assets/
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $out/assets \
    -I $framework --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $out/r -F $out/resources.ap_
javac -nowarn -d $out/classes $(find $out/r -name R.java)
cat > $out/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$out/assets
android_custom_package=com.obrilor.monkey.myappsearch
EOF
