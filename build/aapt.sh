#!/usr/bin/env bash
# Generates R.java (app + every AAR's package) and a binary resource apk with Debian's aapt,
# then writes Robolectric's com/android/tools/test_config.properties.
# usage: aapt.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; fw=$3
aars=$target/aar/compile
gen=$target/generated-sources/r
cfg=$target/generated-test-resources/robolectric/com/android/tools
rm -rf "$gen"; mkdir -p "$gen" "$cfg"

# Library res dirs, in priority order: libraries that depend on others first
# (aapt: the first -S that has a resource wins; --auto-add-overlay adds the rest).
order="design appcompat-v7 recyclerview-v7"
dirs=()
for n in $order; do [ -d "$aars/$n" ] && dirs+=("$aars/$n"); done
for d in "$aars"/*; do
  case " $order " in *" $(basename "$d") "*) ;; *) dirs+=("$d");; esac
done

res=(); pkgs=()
for d in "${dirs[@]}"; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I "$fw" \
  -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
set +x

cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.nordevia.nuhabits
CFG
