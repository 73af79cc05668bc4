#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml): puts the classes of every AAR dependency on the class
# path, and makes R and the resource table with Debian's aapt (packages aapt, android-framework-res).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/unpacked

# unpack one folder of AARs; their jars go into the given classes folder
unpack() { # $1 = folder of .aar files, $2 = classes folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar/unpacked/$(basename "$aar" .aar)
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
      done
      if [ -d "$dir/res" ]; then
        # aapt v1 reads neither aapt2's <id name="x"/> nor the API 31 attribute android:lStar
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
        { grep -rl 'android:lStar' "$dir/res" || true; } | xargs -r sed -i 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g; s#android:lStar#android_lStar#g'
      fi
      touch "$dir/.done"
    fi
  done
}
unpack $T/aar/main $T/classes
unpack $T/aar/test $T/test-classes

# R for the app and for every library whose R.txt is not empty (cardview's R is part of the sources)
res=(-S src/main/res)
extra=com.t2s.mytakeaway.printer
for aar in $T/aar/main/*.aar; do
  dir=$T/aar/unpacked/$(basename "$aar" .aar)
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then extra="$extra:$pkg"; fi
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $FRAMEWORK \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

# Robolectric reads the resource table and manifest from here
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.t2s.t2sproduct.tv
PROPS
