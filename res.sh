#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aars, puts their
# classes on the class path, and has Debian's aapt make R.java and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")/target"
mkdir -p aar generated-sources/r classes/com/android/tools
res=() packages=()
for aar in aars/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
  [ -d "$dir/res" ] || continue
  # aapt knows no aapt2 <id name="x"/>
  grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F app.apk
echo "android_resource_apk=$PWD/app.apk" > classes/com/android/tools/test_config.properties
