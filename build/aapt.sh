#!/bin/bash
# Makes R.java and the binary resource package (target/resources.ap_) with Debian's aapt, from the
# app's resources and those of the AARs that Maven unpacked into target/aar; the AARs' classes go
# into target/classes. Also writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T="$PWD/target"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S_ARGS=(-S src/main/res)
PKGS=()
for f in "$T"/aar/*.aar; do
  aar="${f%.aar}"
  [ -d "$aar" ] || (mkdir -p "$aar" && cd "$aar" && unzip -qo "$f")
  [ -f "$aar/classes.jar" ] && (cd "$T/classes" && unzip -qo "$aar/classes.jar")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    S_ARGS+=(-S "$aar/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=()
if [ ${#PKGS[@]} -gt 0 ]; then EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")"); fi
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${S_ARGS[@]}" "${EXTRA[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
