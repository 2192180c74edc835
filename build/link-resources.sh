#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars (classes onto the class path, resources for aapt),
# then links the app's resources with theirs into target/app.ap_ and writes the libraries' R classes.
# Usage: sh build/link-resources.sh <target dir> <framework-res.apk>
set -e
target="$1"
framework="$2"
classes="$target/classes"
unpacked="$target/aars-unpacked"
gen="$target/generated-sources/r"
rm -rf "$unpacked" "$gen"
mkdir -p "$classes" "$unpacked" "$gen"

resdirs=""
packages=""
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 reads no <id name="x"/>; the same resource as an item it does.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        resdirs="$resdirs -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$package"
    fi
done

assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
# aapt v1 knows the attributes of API 29; the foreground service type specialUse (API 34) is left
# out of the copy it links. Robolectric reads the manifest itself.
sed 's/ android:foregroundServiceType="specialUse"//' src/main/AndroidManifest.xml > "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$target/AndroidManifest.xml" -S src/main/res $resdirs $assets \
    -I "$framework" -J "$gen" --extra-packages "${packages#:}" -F "$target/app.ap_"
# The first commit's R.java is the app's R.
rm -f "$gen/org/belriro/android/digihudpro/R.java"
