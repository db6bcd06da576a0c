#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class path: Maven puts no AAR on one.
# Each AAR's classes.jar (and libs/*.jar) is unpacked into the output folder, and the R classes of all
# AAR packages are made with Debian's aapt, as an Android build would.
# Usage: unpack-aars.sh <folder of .aar files> <classes folder>
set -euo pipefail
aars=$(cd "$1" && pwd)
out=$2
work="$aars/.work"
stamp="$out/.aars-unpacked"
mkdir -p "$out"
[ -f "$stamp" ] && [ -z "$(find "$aars" -maxdepth 1 -name '*.aar' -newer "$stamp")" ] && exit 0
rm -rf "$work"
mkdir -p "$work/gen"
res_args=()
pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$j")
  done
  rm -rf "$out/META-INF"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
cat > "$work/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.e.udk.aars"/>
XML
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --non-constant-id --auto-add-overlay -M "$work/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" --extra-packages "$extra" -J "$work/gen"
find "$work/gen" -name R.java > "$work/sources"
javac -nowarn -d "$out" @"$work/sources"
touch "$stamp"
