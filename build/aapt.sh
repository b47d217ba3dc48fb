#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, then makes R and the resource apk with Debian's aapt.
# $1: the folder with main/ and test/ AARs; $2: framework-res.apk
set -euo pipefail
aars=$1; framework=$2; target=$(dirname "$aars")
res=(); packages=()
for aar in "$aars"/main/*.aar "$aars"/test/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    [[ $aar == */main/* ]] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    elif [ ! -s "$dir/R.txt" ]; then
        continue
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" -A src/main/assets -J "$target/generated-sources/aapt" \
    -F "$target/app.ap_" --extra-packages "$extra"
