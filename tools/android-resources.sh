#!/usr/bin/env bash
# Run by the Maven build (generate-sources): unpacks the androidx AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class
# path, and runs Debian's aapt to make R and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/aapt" "$t/generated-sources/aapt-lib"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes" "$t/generated-sources/aapt"
res_args=()
for scope_dir in "$t"/aar/*; do
  [ -d "$scope_dir" ] || continue
  scope=$(basename "$scope_dir")
  dest="$t/classes"; [ "$scope" = test ] && dest="$t/test-classes"
  for aar in "$scope_dir"/*.aar; do
    x="$t/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [ "$scope" != test ] && [ -d "$x/res" ]; then
      # aapt 1 refuses the short <id name="x"/> form
      find "$x/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$x/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/aapt" \
  --extra-packages androidx.core:androidx.fragment:androidx.constraintlayout.widget:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate \
  --output-text-symbols "$t" \
  -F "$t/resources.ap_"
# The libraries' own R classes are compiled here: kotlinc, given sources in androidx packages,
# stops finding the nested classes of androidx.core's jar.
mv "$t/generated-sources/aapt/androidx" "$t/generated-sources/aapt-lib"
javac -nowarn -d "$t/classes" $(find "$t/generated-sources/aapt-lib" -name R.java)
