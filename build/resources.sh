#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts every AAR's classes on the class path
# (unzipped into target/classes, test AARs into target/test-classes) and builds the resources
# with Debian's aapt2: each AAR's res/ and src/main/res are compiled, then linked against
# framework-res.apk into target/resources.apk with R.java for the app and its libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/res-c" "$T/generated-sources/r" "$T/test-config"
mkdir -p "$T/aar-x" "$T/res-c" "$T/generated-sources/r" "$T/classes" "$T/test-classes" "$T/test-config/com/android/tools"

unpack() { # aar, folder its classes go to
  local n d
  n=$(basename "$1" .aar); d=$T/aar-x/$n
  unzip -q -o "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  true
}

overlays=() extra=()
for aar in "$T"/aars/*.aar; do
  unpack "$aar" "$T/classes"
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$T/res-c/$n.zip"
    overlays+=(-R "$T/res-c/$n.zip")
  fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # A library package whose R.java is kept by hand in src/main/java is not generated again.
    [ -f "src/main/java/${pkg//.//}/R.java" ] || extra+=("$pkg")
  fi
done
for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$T/test-classes"
done

# The hand-kept R classes keep their numeric ids: they become aapt2's stable ids.
for r in $(find src/main/java -name R.java); do
  awk '/static final class [a-z]+ \{/ { t = $5 }
       t != "styleable" && /static final int [A-Za-z0-9_]+ = [0-9]+;/ {
         v = $7; sub(/;/, "", v); printf "com.pririro.applock:%s/%s = 0x%x\n", t, $5, v }' "$r"
done | sort -u > "$T/stable-ids.txt"

"$AAPT2" compile --dir src/main/res -o "$T/res-c/app.zip"
"$AAPT2" link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${overlays[@]}" -R "$T/res-c/app.zip" \
  --stable-ids "$T/stable-ids.txt" \
  --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -o "$T/resources.apk"

cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pririro.applock
PROPS
