#!/usr/bin/env bash
# Unpacks the aars onto the class paths and makes R and the resources apk with Debian's aapt.
# Usage: android-resources.sh <target folder> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
root=$(cd "$target/.." && pwd)
rm -rf "$target/classes" "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"
res_args=(-S "$root/src/main/res"); packages=()
for aar in "$target"/aars/all/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  unzip -qo "$aar" -d "$dir"
  # Runtime aars go onto every class path, test-only ones onto the tests' class path alone.
  classes="$target/test-classes"; [ -f "$target/aars/main/$name.aar" ] && classes="$target/classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'; done
  [ "$classes" = "$target/classes" ] || continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
# Robolectric reads the app's resources and manifest from this apk.
mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
