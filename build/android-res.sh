#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs copied to <build dir>/aars, puts
# their classes on the class path (<build dir>/classes), then runs Debian's aapt over the app's
# and the libraries' resources, writing the R classes with final ids and the resource APK that
# Robolectric loads (named in test_config.properties).
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
classes=$out/classes gen=$out/generated-sources/r tools=$out/test-classes/com/android/tools
mkdir -p "$classes" "$gen" "$tools"
res=() pkgs=()
for aar in "$out"/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$classes" && jar xf "$j"); fi
    done
    touch "$dir.done"
  fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$out/app.ap_" --extra-packages "$extra"
cat > "$tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.galridex.learn.reader
PROPS
