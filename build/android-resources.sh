#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes of the main ones into target/classes,
# of the test-only ones into target/test-classes) and links the app's resources with Debian's aapt:
# the R classes into target/generated-sources/r, the resource table into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd) T=$(pwd)/target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aars"
res=() pkgs=()
for aar in "$T"/aar-main/*.aar "$T"/aar-test/*.aar; do
  name=$(basename "$aar" .aar) d=$T/aars/$name dest=$T/classes
  case $aar in "$T"/aar-test/*) [ -e "$T/aar-main/$name.aar" ] && continue; dest=$T/test-classes ;; esac
  if [ ! -e "$d/.unpacked" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    # aapt (v1) rejects <id name="x"/> in values
    [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && jar xf "$j")
    done
    touch "$d/.unpacked"
  fi
  if [ "$dest" = "$T/classes" ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$ROOT/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
