#!/usr/bin/env bash
# Does for Maven what Android's build tools would: unpacks each AAR's classes, merges the assets
# (with the fonts and web files the screens load), makes R and the resource table with Debian's
# aapt, and tells Robolectric where they are. Run by exec-maven-plugin in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/aar-x" "$t/assets/fonts" "$t/assets/css" "$t/assets/js" \
    "$t/generated-sources/r" "$t/test-classes/com/android/tools"

res=(-S src/main/res)
packages=()
for aar in "$t"/aars/*.aar; do
    dir="$t/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/assets/"
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

[ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets/"
for face in Regular Bold LightItalic BoldItalic MediumItalic; do
    cp "/usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto-$face.ttf" "$t/assets/fonts/"
done
w="$t/webjars"
unzip -qjo "$w/bootstrap-4.6.2.jar" '*/bootstrap/4.6.2/css/bootstrap.min.css' -d "$t/assets/css"
unzip -qjo "$w/bootstrap-4.6.2.jar" '*/bootstrap/4.6.2/js/bootstrap.min.js' -d "$t/assets/js"
unzip -qjo "$w/jquery-3.7.1.jar" '*/jquery/3.7.1/jquery.min.js' -d "$t/assets/js"
unzip -qjo "$w/popper.js-1.16.1-lts.jar" '*/umd/popper.min.js' -d "$t/assets/js"
unzip -qjo "$w/jquery-3.5.1.jar" '*/jquery/3.5.1/jquery.slim.min.js' -d "$t"
mv "$t/jquery.slim.min.js" "$t/assets/js/jquery-3.5.1.slim.min.js"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$t/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"

root="$(pwd)"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/$t/assets
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.welritix
EOF
