#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes into target/classes, links the
# app's and the libraries' resources with Debian's aapt into R.java and target/resources.ap_
# (the resource package Robolectric reads), gives each library package an R of its own, and makes
# the web-service stand-in's TLS key store.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
U=$T/aar-unpacked
GEN=$T/generated-sources/r
APP=com.velnotro.laundryBox
mkdir -p "$U" "$T/classes" "$GEN"

res=()
pkgs=()
for aar in "$T"/aar/*.aar; do
    d=$U/$(basename "$aar" .aar)
    if [ ! -f "$d/.done" ]; then
        rm -rf "$d"
        unzip -q -o "$aar" -d "$d"
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d "$T/classes" -x 'META-INF/*'
        done
        if [ -d "$d/res" ]; then
            # aapt1 reads no XML written for aapt2: patch the unpacked copies.
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
            find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
        touch "$d/.done"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -J "$GEN" -F "$T/resources.ap_"

# The app's R keeps its final int fields (the code switches on them); its inner classes lose
# "final" so that each library's R can extend them and the JVM finds the fields there.
r=$GEN/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$r"
kinds=$(sed -n 's/.*public static class \([a-z]*\) .*/\1/p' "$r")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
    [ "$p" = "$APP" ] && continue
    f=$GEN/${p//.//}/R.java
    mkdir -p "$(dirname "$f")"
    {
        echo "package $p;"
        echo "public final class R {"
        for k in $kinds; do echo "    public static class $k extends $APP.R.$k {}"; done
        echo "}"
    } > "$f.new"
    cmp -s "$f.new" "$f" && rm "$f.new" || mv "$f.new" "$f"
done

ks=$T/stub-tls/stub.p12
if [ ! -f "$ks" ]; then
    mkdir -p "$(dirname "$ks")"
    hosts=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' src/test/hosts)
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=laundry-stub \
        -ext "SAN=$hosts" -keystore "$ks" -storetype PKCS12 -storepass changeit -keypass changeit
fi
