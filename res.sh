#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) from ${project.basedir}.
# target/aars/*.aar were copied there by maven-dependency-plugin.
# 1) every AAR's classes.jar -> target/classes (so javac and surefire see them)
# 2) one aapt run over app res + all AAR res -> R.java for the app and for every
#    library package (same ids) + target/app.ap_ (binary resources for Robolectric)
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES="" PKGS=""
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  [ -s "$d/R.txt" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
# aapt1 does not know aapt2's <id name=".."/> shorthand (lifecycle, savedstate)
sed -i 's/<id name=/<item type="id" name=/' $T/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" \
  -J $T/generated-sources/r -F $T/app.ap_
# test-only: self-signed cert for https://api.example (the stub API's key and the client's truststore)
[ -f $T/test.p12 ] || keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=api.example -ext SAN=dns:api.example -storetype PKCS12 \
  -keystore $T/test.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
