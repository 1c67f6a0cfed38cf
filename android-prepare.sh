#!/bin/bash
# Usage: android-prepare.sh
# Called by Maven (exec-maven-plugin, phase generate-sources) right after
# maven-dependency-plugin has copied every resolved AAR to target/aar/. It
#  1. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes, so javac and
#     surefire see the library classes without any classpath configuration;
#  2. patches copies of all res/ dirs so that Debian's aapt (v1) with the API 29
#     framework-res accepts them (src/main/AndroidManifest.xml is already in aapt v1 form);
#  3. runs aapt once -> target/resources.ap_ (loaded by Robolectric) and R.java for the
#     app and for every library package that ships an R.txt (library code reads its own R).
set -eu
cd "$(dirname "$0")"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
out=target
gen=$out/generated-sources/aapt

fix_res() { # $1: a res/ directory we own (a copy)
  # aapt v1 knows only the API 29 framework: drop the resources meant for API 30+.
  rm -rf "$1"/*-v3[0-9]
  # aapt2-only syntax in values XML, rewritten for aapt v1:
  #  <id name="x"/>                        -> <item type="id" name="x"/>
  #  <attr format=".." name="android:x"/>   -> <attr name="android:x"/>
  #  <dimen name="x">30%</dimen>           -> <item type="dimen" format="fraction" ..>
  #  <attr name="android:lStar"/> (API 31)  -> local attr "android_lStar": keeps the field
  #      R.styleable.ColorStateListItem_android_lStar that androidx.core reads at runtime
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)<\/dimen>/<item name="\1" type="dimen" format="fraction">\2<\/item>/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
  # Material >= 1.8 uses aapt2 <macro>s (one-line values): inline every @macro/x, drop the macros.
  if grep -qs '<macro ' "$1/values/values.xml"; then
    sed -n 's#^ *<macro name="\([^"]*\)">\(.*\)</macro>.*#s|@macro/\1\\([<"]\\)|\2\\1|g#p' \
      "$1/values/values.xml" > "$1/../macros.sed"
    sed -i '/^ *<macro name=/d' "$1/values/values.xml"
    grep -rl '@macro/' "$1" | xargs -r sed -i -f "$1/../macros.sed"
  fi
}

rm -rf "$gen" "$out/app-res" && mkdir -p "$gen" "$out/classes"
cp -r src/main/res "$out/app-res" && fix_res "$out/app-res"
resdirs=("$out/app-res") assets=() pkgs=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi

for aar in "$out"/aar/*.aar; do
  x=${aar%.aar}
  rm -rf "$x" && mkdir -p "$x" && unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
  done
  if [ -f "$x/R.txt" ] && [ -s "$x/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n1)")
  fi
  if [ -d "$x/assets" ]; then assets+=(-A "$x/assets"); fi
  if [ -d "$x/res" ]; then fix_res "$x/res" && resdirs+=("$x/res"); fi
done

# aapt v1 rejects forward references (@id/x above the view that declares @+id/x), which
# aapt2 accepts: pre-declare every id used anywhere, in an extra lowest-priority res dir.
mkdir -p "$out/aapt-ids/values"
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "${resdirs[@]}" | sed -E 's#@\+?id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$out/aapt-ids/values/ids.xml"
resdirs+=("$out/aapt-ids")

res=(); for d in "${resdirs[@]}"; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$out/resources.ap_"
