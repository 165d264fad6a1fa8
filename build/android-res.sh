#!/bin/sh
# exec-maven-plugin, generate-sources: copy the sources, then unpack the AARs
# listed in target/aar-*.cp, aapt v1, R classes, Robolectric config
set -eu
cd "$(dirname "$0")/.."
T=target
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_R=${APP_R_PACKAGE:-res}
EXTRA_R=${EXTRA_R_PACKAGES:-app:app.player:app.resources:library:resource:videolibrary:com.fenvaro.ui.cast:com.fenvaro.videolibrary:com.fenvaro.video.videoplayercore:com.fenvaro.music.base}
LIB_R=${LIB_R:-aapt}  # aapt: AAR R classes via --extra-packages; rtxt: from each AAR's R.txt (faster)
FW_EXTRA_ATTRS=${FW_EXTRA_ATTRS-lStar:0x01010647:float}  # framework attrs > API 29 used by AARs
[ -f "$FW" ] && command -v aapt >/dev/null || { echo "apt-get install aapt android-framework-res" >&2; exit 1; }
# src/main/java -> target/src-main
rm -rf $T/src-main; mkdir -p $T/src-main
cp -R src/main/java/. $T/src-main/
rm -rf $T/aar $T/r-src $T/assets $T/fw-ext
mkdir -p $T/aar/zz-ids/res/values $T/r-src $T/assets $T/classes $T/test-classes/com/android/tools
: > $T/aar/ids.txt; : > $T/aar/packages.txt; RES_ARGS=""

unpack() {  # $1 = AAR, $2 = where its classes go
  d=$T/aar/$(basename "$1" .aar); mkdir -p "$d"; unzip -qq -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$2" -x META-INF/MANIFEST.MF module-info.class 'META-INF/versions/*' 2>/dev/null || :; fi
  done
  if [ -d "$d/res" ]; then  # aapt2-only syntax -> aapt v1
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
      -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' \
      -e 's|<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>|<item type="dimen" format="fraction" name="\1">\2</item>|g' {} +
    if grep -q '<macro ' "$d"/res/values/*.xml 2>/dev/null; then  # inline <macro>s
      sed -n 's|.*<macro name="\([^"]*\)">\(.*\)</macro>.*|s\|@macro/\1\\([^a-zA-Z0-9_]\\)\|\2\\1\|g|p' \
        "$d"/res/values/*.xml | sed 's/&/\\&/g' > "$d/macros.sed"
      grep -rl '@macro/' "$d/res" | xargs -r sed -i -f "$d/macros.sed" -f "$d/macros.sed"
      sed -i '/<macro name=/d' "$d"/res/values/*.xml
    fi
    RES_ARGS="$RES_ARGS -S $d/res"
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/assets/; fi
  if [ -s "$d/R.txt" ]; then
    awk '$2 == "id" { print $3 }' "$d/R.txt" >> $T/aar/ids.txt
    echo "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1) $d/R.txt" >> $T/aar/packages.txt
  fi
}
MAIN=$(tr ':' ' ' < $T/aar-main.cp)
for a in $MAIN; do unpack "$a" $T/classes; done
for a in $(tr ':' ' ' < $T/aar-test.cp); do case " $MAIN " in *" $a "*) ;; *) unpack "$a" $T/test-classes ;; esac; done
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
LIB_PKGS=$(cut -d' ' -f1 $T/aar/packages.txt | sort -u | grep -vxF -e "$APP_R" $(echo "$EXTRA_R" | tr ':' '\n' | sed 's/^/-e /') || :)
# aapt v1 rejects forward @id/x references: declare every AAR id up front
{ echo '<resources>'; sort -u $T/aar/ids.txt | sed 's|.*|<item type="id" name="&"/>|'; echo '</resources>'; } > $T/aar/zz-ids/res/values/ids.xml

FW_EXT=""  # stub package "android" (0x01) with the newer attrs at their real ids, as a 2nd -I
if [ -n "$FW_EXTRA_ATTRS" ]; then
  mkdir -p $T/fw-ext/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/fw-ext/AndroidManifest.xml
  { echo '<resources>'; for e in $FW_EXTRA_ATTRS; do echo "$e" | awk -F: '{ printf "<attr name=\"%s\" format=\"%s\"/><public type=\"attr\" name=\"%s\" id=\"%s\"/>\n", $1, $3, $1, $2 }'; done
    echo '</resources>'; } > $T/fw-ext/res/values/values.xml
  aapt package -f -x -M $T/fw-ext/AndroidManifest.xml -S $T/fw-ext/res -F $T/fw-ext.apk
  FW_EXT="-I $T/fw-ext.apk"
fi
XP=$EXTRA_R; if [ "$LIB_R" = aapt ] && [ -n "$LIB_PKGS" ]; then XP="$XP:$(echo $LIB_PKGS | tr ' ' ':')"; fi
# -S order = precedence: app, then AARs in Maven order
aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version "${MAX_RES_VERSION:-29}" \
  --min-sdk-version "${MIN_SDK:-21}" --target-sdk-version "${TARGET_SDK:-34}" \
  -M src/main/AndroidManifest.xml -I "$FW" $FW_EXT -S src/main/res $RES_ARGS -S $T/aar/zz-ids/res \
  -A $T/assets -J $T/r-src --custom-package "$APP_R" --extra-packages "$XP" \
  --output-text-symbols $T -F $T/resources.ap_ 2> $T/aapt.log || { cat $T/aapt.log >&2; exit 1; }
grep -v -e 'ResourceType W' -e '^max res' $T/aapt.log >&2 || :

if [ "$LIB_R" = rtxt ]; then  # R per AAR package: its R.txt symbols at their final ids
  for p in $LIB_PKGS; do
    o=$T/r-src/$(echo "$p" | tr . /); mkdir -p "$o"
    awk -v p="$p" '$1 == p { print $2 }' $T/aar/packages.txt | xargs cat | awk -v pkg="$p" '
      FNR == NR { want[$2 " " $3] = 1; next }
      ($2 " " $3) in want { t = $2; if (!(t in b)) order[++n] = t
        if ($1 == "int[]") { v = $0; sub(/^[^{]*[{] */, "", v); sub(/ *[}].*$/, "", v); b[t] = b[t] "public static final int[] " $3 " = {" v "};\n" }
        else b[t] = b[t] "public static final int " $3 " = " $4 ";\n" }
      END { print "package " pkg ";\npublic final class R {"
        for (i = 1; i <= n; i++) printf "public static final class %s {\n%s}\n", order[i], b[order[i]]
        print "}" }' - $T/R.txt > "$o/R.java"
  done
fi
find $T/r-src -name R.java > $T/r-src/files.txt
javac -nowarn -encoding UTF-8 --release 17 -d $T/classes @$T/r-src/files.txt
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" "$APP_R" > $T/test-classes/com/android/tools/test_config.properties
