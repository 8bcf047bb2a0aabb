#!/usr/bin/env bash
# Build step run by Maven (antrun): unpacks the AAR libraries that copy-dependencies put in $1,
# adds their classes to target/classes, and makes R and the resources apk that Robolectric reads
# with Debian's aapt against the framework resources $2.
set -e
aars=$1
target=$(dirname "$aars")
res=()
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # An empty jar (exit 11) has nothing to add.
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 takes ids in values files only as <item type="id" .../>.
        grep -rlZ '<id ' "$dir/res" | xargs -0r sed -i 's#<id name=\("[^"]*"\)#<item type="id" name=\1#g'
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$2" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
