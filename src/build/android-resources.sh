#!/usr/bin/env bash
# Run by the Maven build (generate-sources): builds the bundled database asset from its SQL,
# explodes the AARs (classes into target/classes, test-only ones into target/test-classes) and
# runs Debian's aapt, which writes R.java and the resource APK that Robolectric loads.
# Arguments: the folder of copied AARs (main/ and test/ below it), the folder for R.java.
set -eu
aars=$1
rdir=$2
mkdir -p target/assets target/classes target/test-classes "$rdir"
rm -f target/assets/beijing
sqlite3 target/assets/beijing < src/main/sql/beijing.sql
res="-S src/main/res"
pkgs=""
for kind in main test; do
  out=target/classes
  [ $kind = test ] && out=target/test-classes
  for a in "$aars"/$kind/*.aar; do
    [ -e "$a" ] || continue
    d="$aars/x/$(basename "$a" .aar)"
    rm -rf "$d"
    mkdir -p "$d"
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d $out -x 'META-INF/*'
    done
    [ $kind = main ] || continue
    if [ -d "$d/res" ]; then
      # aapt (v1) reads only the long form of an id declaration
      grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=\("[^"]*"\)/<item type="id" name=\1/g'
      res="$res -S $d/res"
    fi
    if [ -s "$d/R.txt" ]; then
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $res -A target/assets \
  -J "$rdir" --extra-packages "${pkgs#:}" -F target/beijingsubway.ap_
