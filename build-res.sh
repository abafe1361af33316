#!/bin/sh
# Called by Maven (exec-maven-plugin, phase generate-sources): build-res.sh <basedir> <build dir>
# AARs were copied to <build dir>/aar/{main,test} by maven-dependency-plugin. For each AAR:
# unpack, put classes.jar's classes in classes/ (test AARs: test-classes/), compile res/ with aapt2.
# Then link app + library resources against Debian's framework-res.apk: writes R.java for the app
# package and every library package that has an R.txt, the resource apk, and Robolectric's
# com/android/tools/test_config.properties.
set -eu
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt2 >/dev/null || [ ! -f $fw ]; then
  echo "build-res.sh needs Debian's aapt2 and $fw: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
work=$out/aapt2; gen=$out/generated-sources/r
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen"
overlays=""; pkgs=""
for scope in main test; do
  if [ $scope = main ]; then classes=$out/classes; else classes=$out/test-classes; fi
  mkdir -p "$classes"
  for aar in "$out/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$work/$name
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      aapt2 compile --dir "$dir/res" -o "$work/$name.flata"
      overlays="$overlays -R $work/$name.flata"
    fi
    if [ -s "$dir/R.txt" ]; then
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
aapt2 compile --dir "$base/src/main/res" -o "$work/app.flata"
# -R = overlay semantics: later wins, so the app's own resources go last.
aapt2 link -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  $overlays -R "$work/app.flata" --java "$gen" --extra-packages "${pkgs#:}" -o "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n 1)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
