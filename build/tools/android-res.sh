#!/usr/bin/env bash
# Android resources for a Maven module, with Debian's aapt (v1) and framework-res.apk.
# Usage: android-res.sh MODULE_DIR BUILD_DIR APP_PACKAGE FRAMEWORK [EXTRA_PACKAGES]
#   EXTRA_PACKAGES: ':'-separated packages of the app's own modules that get an R of their own
#   FRAMEWORK: a framework-res.apk, or a folder holding resources.arsc + AndroidManifest.xml
#   (unpacked from an org.robolectric:android-all jar), zipped here into framework-res.apk
# Input:  BUILD_DIR/android/aars.txt  (':'-separated AAR paths, from dependency:build-classpath,
#         nearest dependencies first = higher overlay priority)
# Output: BUILD_DIR/generated-sources/r/**/R.java  (app package + the package of every AAR)
#         BUILD_DIR/android/resources.ap_          (resources.arsc + binary manifest, for Robolectric)
#         BUILD_DIR/android/R.txt
#         BUILD_DIR/generated-test-resources/robolectric/com/android/tools/test_config.properties
set -euo pipefail
MODULE=$1 BUILD=$2 PKG=$3 FRAMEWORK=$4 OWN=${5:-}
AAPT=${AAPT:-aapt}
OUT=$BUILD/android
GEN=$BUILD/generated-sources/r
CFG=$BUILD/generated-test-resources/robolectric/com/android/tools
MANIFEST=$MODULE/src/main/AndroidManifest.xml

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
if [ -d "$FRAMEWORK" ]; then   # aapt 10 misreads the whole android-all jar: give it just these two entries
  rm -f "$OUT/framework-res.apk"; mkdir -p "$OUT"
  "${JAR:-jar}" --create --no-manifest --no-compress --file "$OUT/framework-res.apk" -C "$FRAMEWORK" AndroidManifest.xml -C "$FRAMEWORK" resources.arsc
  FRAMEWORK=$OUT/framework-res.apk
fi
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: framework-res not found: $FRAMEWORK" >&2; exit 1; }

rm -rf "$OUT/aars" "$GEN" "$OUT/resources.ap_"
mkdir -p "$OUT/aars" "$GEN" "$CFG"

res=()
[ -d "$MODULE/src/main/res" ] && res+=(-S "$MODULE/src/main/res")
pkgs=()
IFS=: read -r -a own <<< "$OWN"
for p in "${own[@]}"; do [ -n "$p" ] && pkgs+=("$p"); done
list=$(cat "$OUT/aars.txt" 2>/dev/null || true)
IFS=: read -r -a aars <<< "$list"
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  dir=$OUT/aars/$(basename "$aar" .aar)
  mkdir -p "$dir"
  rc=0; unzip -qq -o "$aar" 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "android-res.sh: cannot unzip $aar" >&2; exit 1; }   # 11 = no res/ in it
  if [ -d "$dir/res" ]; then
    perl "$(dirname "$0")/aapt1-sanitize.pl" "$dir/res"   # aapt2-built AAR res -> aapt v1 syntax
    res+=(-S "$dir/res")
  fi
  p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  if [ -n "$p" ] && [ "$p" != "$PKG" ]; then pkgs+=("$p"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=()
[ -d "$MODULE/src/main/assets" ] && assets+=(-A "$MODULE/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FRAMEWORK" "${res[@]}" "${assets[@]}" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

{
  echo "android_merged_manifest=$MANIFEST"
  echo "android_resource_apk=$OUT/resources.ap_"
  echo "android_custom_package=$PKG"
  [ -d "$MODULE/src/main/assets" ] && echo "android_merged_assets=$MODULE/src/main/assets"
  true
} > "$CFG/test_config.properties"
echo "android-res.sh: R for $PKG + ${#pkgs[@]} library packages, $(( ${#res[@]} / 2 )) res dirs -> $OUT/resources.ap_"
