#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes on the class paths, makes R with Debian's aapt and
# writes the file through which Robolectric finds the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
A=$T/android
rm -rf "$A" && mkdir -p "$A/aar" "$A/ids/values" "$A/assets" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
packages=()
ids=()
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$A/aar/$name
  unzip -qo "$aar" -d "$dir"
  # main AARs go with the main classes; test-only AARs (androidx.test) with the test classes
  out=$T/test-classes
  [ -f "$T/aar/main/$name.aar" ] && out=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  done
  [ "$out" = "$T/classes" ] || continue
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$A/assets/"
  if [ -d "$dir/res" ]; then
    # aapt 1 rejects <id name=".."/> and format=".." on re-declared android: attrs
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    ids+=($(awk '$2 == "id" {print $3}' "$dir/R.txt"))
  fi
done
{
  echo '<resources>'
  printf '%s\n' "${ids[@]}" | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$A/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -S "$A/ids" \
  -A "$A/assets" -J "$T/generated-sources/r" -F "$A/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" 2>&1 | grep -v -E 'warning|^\s*$' || true
[ -f "$A/resources.ap_" ]
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_merged_assets=$A/assets
android_custom_package=com.valraren.splay
EOF
# the certificate of the billing service's stand-in (stubs/server), and a trust store that holds it
keytool -genkeypair -alias xsolla -keyalg RSA -dname CN=sb-user-id-service.xsolla.com \
  -ext SAN=dns:sb-user-id-service.xsolla.com -validity 30 -storetype PKCS12 \
  -keystore "$A/xsolla.p12" -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -alias xsolla -keystore "$A/xsolla.p12" -storepass changeit -file "$A/xsolla.cer" 2>/dev/null
keytool -importcert -noprompt -alias xsolla -file "$A/xsolla.cer" -storetype PKCS12 \
  -keystore "$A/trust.p12" -storepass changeit >/dev/null 2>&1
