#!/usr/bin/env bash
# Android steps of the Maven build (phase generate-sources): AAR classes onto the class path,
# library resources fixed for Debian's aapt, R classes, Robolectric's test_config.properties,
# and the copy of src/main/java that the compilers read (without the files named after $1).
# usage: tools/android-prepare.sh TARGET_DIR [EXCLUDED_PATH ...]
set -euo pipefail
T=$(realpath "$1"); shift
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
[ -f "$FW" ] || { echo "missing $FW: apt-get install aapt android-framework-res" >&2; exit 1; }

# 1. sources: src/main/java less the excluded files
rm -rf "$T/src-main"; mkdir -p "$T/src-main"
cp -al src/main/java/. "$T/src-main/"
for f in "$@"; do rm -f "$T/src-main/$f"; done

# 2. AARs: classes into target/classes (main) or target/test-classes (test-only)
rm -rf "$T/aar"; mkdir -p "$T/classes" "$T/test-classes"
declare -A MODULES=()
for scope in compile test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  [ $scope = test ] && sub=test || sub=main
  for aar in "$T"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$T/aar/$sub/$name
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      for m in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null || true); do
        [ -z "${MODULES[$m]:-}" ] || { echo "two AARs carry $m: ${MODULES[$m]} and $name" >&2; exit 1; }
        MODULES[$m]=$name
      done
      unzip -qo "$jar" -d "$dest"
    done
  done
done
find "$T/classes" "$T/test-classes" -name module-info.class -delete

# 3. resources
python3 tools/aapt-sanitize.py "$FW" "$T"/aar/main/*/res
RES=()
for r in "$T"/aar/main/*/res; do [ -d "$r" ] && RES+=(-S "$r"); done
rm -rf "$T/generated-sources/aapt" "$T/generated-sources/aapt-libs" "$T/aapt"
mkdir -p "$T/generated-sources/aapt" "$T/generated-sources/aapt-libs" "$T/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I "$FW" -J "$T/generated-sources/aapt" --output-text-symbols "$T/aapt" -F "$T/resources.ap_"
python3 tools/gen-lib-r.py "$T/aapt/R.txt" "$T/generated-sources/aapt-libs" "$T"/aar/main/*

# 4. Robolectric reads the manifest and the resource package from here
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.opensource.i2pradio
PROPS
