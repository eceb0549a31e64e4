#!/usr/bin/env bash
# Run by Maven before compile. Unpacks the AARs that Maven copied: their classes go onto the class
# path (target/classes, test-only ones into target/test-classes); Debian's aapt makes R for the app
# and every library package, and the resource APK that Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
for f in $T/aars/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
    done
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    # The support library's res clash with androidx's: aapt gets only the latter, but the support
    # packages keep their R classes through --extra-packages.
    case $(basename "$f") in
        com.android.support.*) ;;
        *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;;
    esac
done
for f in $T/test-aars/*.aar; do
    if [ ! -e "$T/aars/$(basename "$f")" ]; then
        d=$T/aar/test-$(basename "$f" .aar)
        unzip -qo "$f" classes.jar -d "$d"
        unzip -qo "$d/classes.jar" -d $T/test-classes
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
