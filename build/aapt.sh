#!/bin/bash
# Links the app's resources with the libraries' (Debian's aapt): writes R for the app and each library package,
# the resource APK Robolectric loads, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/res-libs $T/generated-sources/r
mkdir -p $T/res-libs $T/generated-sources/r $T/test-classes/com/android/tools
args=(-S src/main/res)
pkgs=()
for aar in $T/aar/*/; do
  name=$(basename "$aar")
  [ "$name" = test-monitor ] && continue
  if [ -d "$aar/res" ]; then
    cp -r "$aar/res" "$T/res-libs/$name"
    # aapt refuses platform attributes redefined with a format, and ids written as <id name=…/>.
    find "$T/res-libs/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
      -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    args+=(-S "$T/res-libs/$name")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# Material's time-picker layouts use these ids before defining them.
mkdir -p $T/res-libs/ids/values
cat > $T/res-libs/ids/values/ids.xml <<'XML'
<resources>
  <item type="id" name="material_clock_period_am_button"/>
  <item type="id" name="material_timepicker_ok_button"/>
</resources>
XML
args+=(-S $T/res-libs/ids)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay -m -M src/main/AndroidManifest.xml "${args[@]}" "${assets[@]}" -I $FRAMEWORK \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.jalvivia.udege
PROPS
