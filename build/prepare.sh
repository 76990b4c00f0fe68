#!/usr/bin/env bash
# Unpacks the AARs, renames koin's android.arch/support names, runs Debian's aapt for R and the resource apk,
# and writes Robolectric's test_config.properties. Called by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${TARGET:-$PWD/target}
rm -rf $T/aar $T/aar-classes $T/aar-test-classes $T/generated-sources/r $T/r-txt
mkdir -p $T/aar $T/aar-classes $T/aar-test-classes $T/generated-sources/r $T/r-txt $T/test-classes/com/android/tools
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  unzip -q -o "$f" -d "$d"
  case "$n" in monitor-*|espresso-*) out=$T/aar-test-classes ;; *) out=$T/aar-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/MANIFEST.MF'; done
done
# kotlinc 1.7 refuses module metadata newer than 1.8
rm -f $T/aar-test-classes/META-INF/*.kotlin_module
python3 build/android.py jetify $T/aar-classes/org/koin
python3 build/android.py fixres $T/aar $T/ids-res
cp "$(tr ':' '\n' < $T/cp-main.txt | grep android-all)" $T/android-all.jar
zip -q -d $T/android-all.jar 'META-INF/*.kotlin_module' || true
RES=()
for d in $T/aar/*/res; do [ -n "$(ls -A "$d")" ] && RES+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${RES[@]}" -S $T/ids-res \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -J $T/generated-sources/r --output-text-symbols $T/r-txt -F $T/resources.ap_
python3 build/android.py rclasses $T/aar $T/r-txt/R.txt $T/generated-sources/r
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
PROPS
