#!/bin/bash
# Unpacks the AAR dependencies that Maven copied into target/aars (their classes into
# target/classes, or target/test-classes for test ones) and runs Debian's aapt once over the
# app's and the libraries' resources, writing R classes and target/app.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-res
RES=() PKGS=()
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out=$T/classes
    if [[ $aar == $T/aars/test/* ]]; then
        [ -f $T/aars/main/$name.aar ] && continue
        out=$T/test-classes
    fi
    dir=$T/aar-res/$name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    if [[ $out == $T/classes && -d $dir/res ]]; then
        RES+=(-S "$dir/res")
        PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$EXTRA" \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/app.ap_
