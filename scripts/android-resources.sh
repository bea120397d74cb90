#!/usr/bin/env bash
# Resource step of the build (run by Maven in generate-sources): unpacks each AAR that
# target/aar holds, puts its classes on the class path (target/classes), and lets Debian's aapt
# make R for the app and every library package plus the resource table Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/android"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/android/assets"
res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    (cd "$T/classes" && unzip -q -o "../aar-x/$name/classes.jar" -x 'META-INF/*')
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages+=("$pkg")
  fi
done
cp src/main/AndroidManifest.xml "$T/android/AndroidManifest.xml"
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$T/android/assets/"; fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"
# the circular slider's R is a file of the project's own (src/main/java/me/angrybyte/circularslider/R.java)
rm -rf "$T/generated-sources/r/me/angrybyte"
