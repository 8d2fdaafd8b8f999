#!/bin/bash
# Unpacks the AARs and the apklib that Maven copied to $T/aars, puts their classes where javac and the
# tests find them, links every res/ folder with the app's in one aapt call (R for the app and each library
# package) and writes Robolectric's test_config.properties.
set -euo pipefail
T=${1:-target}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T"; T=$(cd "$T" && pwd)
AARS=${2:-$T/aars}
FW=/usr/share/android-framework-res/framework-res.apk
EX="$T/aar-unpacked"
mkdir -p "$EX" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/generated-sources/apklib" \
    "$T/generated-test-resources/com/android/tools"
RES_ARGS=()
PKGS=()
for f in "$AARS"/*.aar "$AARS"/*.apklib; do
    [ -e "$f" ] || continue
    n=$(basename "$f"); d="$EX/${n%.*}"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
        rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    fi
    case "$n" in
        androidx.test.*)   # test-scope AARs that Robolectric brings: test class path only
            [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/test-aar-classes"
            continue ;;
        *.apklib)
            (cd "$d/src" && find . -name '*.java' | while read -r j; do
                mkdir -p "$T/generated-sources/apklib/$(dirname "$j")"
                # android.util.FloatMath is gone from SDK 35: its floor() is Math's
                sed -e '/import android.util.FloatMath;/d' -e 's/FloatMath.floor(/(float) Math.floor(/g' "$j" \
                    > "$T/generated-sources/apklib/$j"
            done) ;;
        androidx.*)   # AndroidX twins of support 28 (flexbox needs their classes): their res would clash with
                      # the support library's, whose symbols they share, so only their R class is generated
            [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
            p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
            [ -n "$p" ] && PKGS+=("$p")
            continue ;;
        *)
            [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" ;;
    esac
    if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$ROOT/src/main/AndroidManifest.xml" \
    -S "$ROOT/src/main/res" "${RES_ARGS[@]}" -I "$FW" -F "$T/resources.ap_" --extra-packages "$EXTRA"
# the native-lib stand-in (stubs/native), loaded by System.loadLibrary under Robolectric
if [ -f "$ROOT/stubs/native/build.sh" ]; then bash "$ROOT/stubs/native/build.sh" "$T/native"; fi
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.taltevik.b2c
PROPS
