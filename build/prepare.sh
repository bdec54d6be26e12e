#!/usr/bin/env bash
# Runs in Maven's generate-sources phase. Unpacks the AARs that Maven copied to target/aars (their classes
# into target/classes, the test-only ones into target/test-classes), compiles the app's and the libraries'
# resources with Debian's aapt into the R classes and a resource APK, and tells Robolectric where they are.
set -euo pipefail
T=target
U=$T/aar
X=$T/res-extra
mkdir -p "$U" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$X/values" "$X/layout"
res=(-S src/main/res -S "$X")
pkgs=()
for aar in "$T"/aars/*.aar; do
    n=$(basename "$aar" .aar)
    d=$U/$n
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d"
        case $n in androidx.test.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*'; fi
        done
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    # The old support libraries' resources clash with AndroidX's: their R classes take AndroidX's ids.
    case $n in com.android.support.*|android.arch.*) ;; *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;; esac
done

# The three names the support libraries use that AndroidX's resources lack, taken from appcompat-v7.
v7=$(ls -d "$U"/com.android.support.appcompat-v7-*)
cp "$v7/res/layout/tooltip.xml" "$X/layout/tooltip.xml"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -h -e 'name="abc_config_showMenuShortcutsWhenKeyboardPresent"' -e 'name="abc_input_method_navigation_guard"' "$v7"/res/values/values.xml
    echo '</resources>'
} > "$X/values/support.xml"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.lanrimex.photo.video.maker' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/app.ap_" -J "$T/generated-sources/r" \
    --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lanrimex.photo.video.maker
PROPS
