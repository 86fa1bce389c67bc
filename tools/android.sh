#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, makes R with aapt,
# writes Robolectric's test config, and makes the backend replacement's certificate and hosts file.
# Usage: tools/android.sh <build dir> <backend address>
set -euo pipefail
B=$1
ADDR=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/aar"

RES_ARGS=()
PKGS=()
for aar in "$B"/aars-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$B/aar/$name"
    if [ -f "$B/aars/$name.aar" ]; then out="$B/classes"; else out="$B/test-classes"; fi
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
    fi
    if [ "$out" = "$B/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J "$B/generated-sources/r" \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES_ARGS[@]}" \
    -I "$FW" --extra-packages "$EXTRA" -A "$ROOT/src/main/assets" -F "$B/resources.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=in.torvarex.thegooddoctor_doctorapp
EOF

# The backend replacement: every host name the app calls, pointed at this machine, with a certificate for them.
HOSTS="app.example app.service.example app.backend.example service.example api.clinic.example app.clinic-backend.example app.doctor-service.example app.clinic-server.example"
echo "$ADDR $HOSTS" > "$B/hosts"
if [ ! -f "$B/backend.jks" ]; then
    SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.example \
        -ext "SAN=${SAN%,}" -keystore "$B/backend.jks" -storetype JKS -storepass changeit -keypass changeit -noprompt
fi
