#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of every resolved AAR on the class paths,
# and makes R.java and the resource APK with Debian's aapt from the app's res and the AARs' res.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar $T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar, where its classes go
  local aar=$1 out=$2 d=$T/aar/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    # aapt1 reads no <id name="x"/> short form
    [ -d "$d/res" ] && grep -rlE '<id name=' "$d/res" --include=*.xml | xargs -r sed -i -E 's%<id name="([^"]*)"\s*/>%<item type="id" name="\1"/>%g' || true
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qqo "$j" -d "$out"
    rm -f "$out/module-info.class"
  done
  return 0
}

main=$(tr ':' '\n' < $T/aars-main.txt | grep . || true)
for a in $main; do unpack "$a" $T/classes; done
for a in $(tr ':' '\n' < $T/aars-test.txt | grep .); do
  grep -qxF "$a" <<< "$main" || unpack "$a" $T/test-classes
done

# android:lStar (Android 12) is missing from Debian's Android 10 framework-res: a tiny package declares it
L=$T/lstar
if [ ! -f $L/lstar.apk ]; then
  mkdir -p $L/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $L/AndroidManifest.xml
  printf '<resources>\n<attr name="lStar" format="float"/>\n<public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n' > $L/res/values/public.xml
  aapt package -f -x -M $L/AndroidManifest.xml -S $L/res -I $FW -F $L/lstar.apk
fi

res=() pkgs=()
for a in $main; do
  d=$T/aar/$(basename "$a" .aar)
  # the old support-compat is there for swipy's classes only; androidx core holds its resources
  case "$d" in */support-compat-*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW -I $L/lstar.apk "${assets[@]}" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_ > $T/aapt.log 2>&1 || ok=no
grep -v '^ResourceType W' $T/aapt.log || true
[ -z "${ok:-}" ]
# the project's own com.evdedor.android.Manifest is the one that compiles
rm -f $T/generated-sources/r/com/evdedor/android/Manifest.java

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.evdedor.android
P
