#!/usr/bin/env bash
# Prepares the Android build before javac runs (called by pom.xml, generate-sources phase):
#  1. unpacks each AAR: classes onto the class path, res/ and R package for aapt;
#  2. links every source file of 001_cn, 002_wear and stubs/ into <build>/src, and each test of
#     src/test/java into <build>/test-src, less those the exclusion list names;
#  3. runs Debian's aapt: R with final ids for the app, cn.dradaria.wear and each library
#     package, and the resources file that Robolectric loads;
#  4. writes Robolectric's test_config.properties.
# Usage: prepare-android.sh BUILD_DIR EXCLUDES_FILE MANIFEST
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
build=$1 excludes=$2 manifest=$3
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/classes" "$build/lib-classes" "$build/test-classes" "$build/aar" "$build/generated-sources/r"

res_args=() packages=(cn.dradaria.wear cn.dradaria.neopush)
unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar)
  local dir=$build/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qq -o "$jar" -x "META-INF/*" -d "$2" 2>/dev/null || [ $? = 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$build"/aars/*.aar; do unpack "$aar" "$build/lib-classes"; done
cp -a "$build/lib-classes/." "$build/classes/"  # javac's output joins them there; excludes.py reads lib-classes
for aar in "$build"/aars-test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$build/test-classes"; done

# sources less the exclusion list
rm -rf "$build/src" && mkdir -p "$build/src"
grep -v '^\s*\(#\|$\)' "$excludes" | sort -u > "$build/excluded.txt" || true
for src in 001_cn/src/main/java 002_wear/src/main/java stubs; do
  [ -d "$root/$src" ] || continue
  (cd "$root/$src" && find . -name '*.java' | sed 's|^\./||') | while read -r f; do
    echo "$src/$f"
  done
done | sort | comm -23 - "$build/excluded.txt" | while read -r f; do
  rel=${f#001_cn/src/main/java/}; rel=${rel#002_wear/src/main/java/}; rel=${rel#stubs/}
  mkdir -p "$build/src/$(dirname "$rel")"
  ln -sf "$root/$f" "$build/src/$rel"
done
rm -rf "$build/test-src" && mkdir -p "$build/test-src"
[ -d "$root/src/test/java" ] && (cd "$root/src/test/java" && find . -name '*.java' | sed 's|^\./||') | while read -r f; do
  echo "src/test/java/$f"
done | sort | comm -23 - "$build/excluded.txt" | while read -r f; do
  rel=${f#src/test/java/}
  mkdir -p "$build/test-src/$(dirname "$rel")"
  ln -sf "$root/$f" "$build/test-src/$rel"
done

# R and the resources file
res=$root/001_cn/src/main/res assets=$root/001_cn/src/main/assets
asset_args=(); [ -d "$assets" ] && asset_args=(-A "$assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J "$build/generated-sources/r" -M "$manifest" \
  -S "$res" "${res_args[@]}" "${asset_args[@]}" --extra-packages "$extra" \
  -I "$framework" -F "$build/resources.ap_"

mkdir -p "$build/test-classes/com/android/tools"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$manifest
android_custom_package=cn.dradaria.fitapp
PROPS
