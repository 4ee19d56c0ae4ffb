#!/usr/bin/env bash
# Android build step for a Maven + Robolectric project (no Gradle, no Android SDK).
# Called by exec-maven-plugin in generate-sources:  android-res.sh BASEDIR TARGETDIR JAVA_HOME
# Input:  TARGET/aar-main/*.aar  (compile/runtime AARs)  and  TARGET/aar-test/*.aar (all AARs incl. test scope),
#         both copied there by maven-dependency-plugin:copy-dependencies.
# Does:   1. unpacks every AAR to TARGET/aar/<group.artifact-version>/
#         2. puts classes.jar (+ libs/*.jar) of main AARs into TARGET/classes, of test-only AARs into TARGET/test-classes
#         3. fixes library res for Debian's API-29 aapt, runs aapt -> TARGET/resources.ap_ + R.java for the app package
#            and (--extra-packages) every AAR package, compiles those R classes into TARGET/classes
#         4. writes TARGET/test-classes/com/android/tools/test_config.properties, which Robolectric reads
set -euo pipefail
BASE=$1; T=$2; JH=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml; RES=$BASE/src/main/res
STAMP=$T/android-res.stamp

# up to date? (inputs: AARs, app res, manifest, this script)
if [ -f "$STAMP" ] && [ -z "$(find "$T/aar-main" "$T/aar-test" "$RES" "$MANIFEST" "${BASH_SOURCE[0]}" -newer "$STAMP" -print -quit)" ]; then
  echo "android-res: up to date"; exit 0
fi

if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "android-res: installing aapt android-framework-res (apt)" >&2
    (apt-get install -y -q aapt android-framework-res || { apt-get update -q && apt-get install -y -q aapt android-framework-res; }) >&2
  else
    echo "android-res: need 'apt-get install aapt android-framework-res'" >&2; exit 1
  fi
fi

extract() { # archive destdir
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JH/bin/jar" xf "$1"); fi
}

# aapt (v1, API 29) cannot read some aapt2-era syntax and attributes newer than its framework-res.apk:
#  - <id name="x"/>                    -> <item name="x" type="id"/>
#  - android:ATTR unknown to framework-res.apk (androidx.core: android:lStar, API 31): drop the
#    <attr name="android:ATTR"/> / <item name="android:ATTR">..</item> line (R.styleable.*_android_ATTR then does not exist)
aapt dump resources "$FW" 2>/dev/null | grep -oE "android:attr/[A-Za-z_0-9]+" | sed 's#android:attr/##' | sort -u > "$T/fw-attrs.txt"
fix_res() {
  local files; files=$(find "$1" -path '*/values*/*.xml')
  [ -n "$files" ] || return 0
  sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' $files
  local a
  for a in $(grep -ohE 'name="android:[A-Za-z_0-9]+"' $files | sed -E 's/name="android:([^"]+)"/\1/' | sort -u | comm -23 - "$T/fw-attrs.txt"); do
    echo "android-res: dropping android:$a from $1" >&2
    sed -i -E -e "/<attr name=\"android:$a\"[^>]*\/>/d" -e "/<item name=\"android:$a\">.*<\/item>/d" $files
  done
}

AAR=$T/aar; GEN=$T/generated-sources/r
rm -rf "$AAR" "$GEN"; mkdir -p "$AAR" "$GEN" "$T/classes" "$T/test-classes"
pkgs=(); sargs=()
for f in "$T"/aar-test/*.aar; do
  n=$(basename "$f" .aar); d=$AAR/$n; mkdir -p "$d"; extract "$f" "$d"
  if [ -f "$T/aar-main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  [ -f "$d/classes.jar" ] && extract "$d/classes.jar" "$out"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$out"; done
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ]; then fix_res "$d/res"; sargs+=(-S "$d/res"); fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# aapt reads a copy of the manifest without the android: attributes that framework-res.apk lacks
# (android:dataExtractionRules, API 31); Robolectric reads the manifest itself
AAPT_MANIFEST=$T/aapt-manifest/AndroidManifest.xml; mkdir -p "$(dirname "$AAPT_MANIFEST")"; cp "$MANIFEST" "$AAPT_MANIFEST"
for a in $(grep -ohE 'android:[A-Za-z_0-9]+=' "$MANIFEST" | sed -E 's/android:(.*)=/\1/' | sort -u | comm -23 - "$T/fw-attrs.txt"); do
  echo "android-res: dropping android:$a from the manifest aapt reads" >&2
  sed -i -E "s#android:$a=\"[^\"]*\"##" "$AAPT_MANIFEST"
done

# app res first (wins over library res), library res as overlays; R.java for app + every AAR package
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$AAPT_MANIFEST" -S "$RES" "${sargs[@]}" -I "$FW" \
  -J "$GEN" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

# the app keeps its own src/main/java/.../R.java (its numbers are pinned by res/values/public.xml):
# aapt's copy for the app's package is dropped so that only the source one is compiled
app_pkg=$(tr '\n' ' ' < "$MANIFEST" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
rm -f "$GEN/${app_pkg//.//}/R.java"
find "$GEN" -name R.java > "$T/r-sources.txt"
"$JH/bin/javac" -nowarn -g:none --release 17 -d "$T/classes" @"$T/r-sources.txt"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$app_pkg
PROPS
touch "$STAMP"
echo "android-res: ${#pkgs[@]} AARs, R classes for $(wc -l < "$T/r-sources.txt") packages"
