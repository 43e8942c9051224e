#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/, merges their classes into the class folders,
# and runs Debian's aapt over the app's and the AARs' resources: R classes and the resource apk
# that Robolectric loads.
set -euo pipefail
cd target
packages=()
resources=()
for aar in aars/*/*.aar test-aars/*/*.aar; do
    dir=${aar%.aar}
    python3 -m zipfile -e "$aar" "$dir"
    classes=classes
    [[ $aar == test-aars/* ]] && classes=test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && python3 -m zipfile -e "$jar" "$classes"
    done
    if [[ -d $dir/res ]]; then
        # aapt v1 knows no <id> tag in values files
        find "$dir"/res -path '*/values*/*.xml' -exec sed -i 's/<id /<item type="id" /g; s#</id>#</item>#g' {} +
        resources+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_custom_package=com.valdaren.stationsderadiodusenegal
PROPS
