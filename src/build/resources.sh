#!/bin/sh
# Build step run by Maven (antrun): unpacks the AARs that copy-dependencies left in $1, puts their
# classes into $2, brings ECharts from npm into the assets, and makes R (sources into $3) and the
# resource package $4 with Debian's aapt. The AARs that only the tests use ($6) go into $7.
set -e
aars=$1 classes=$2 gen=$3 apk=$4 echarts=$5 testaars=$6 testclasses=$7
mkdir -p "$classes" "$gen" "$testclasses"
for aar in "$testaars"/*.aar; do
    if [ ! -f "$aars/${aar##*/}" ]; then
        unzip -q -o -p "$aar" classes.jar > "$testaars/classes.jar"
        unzip -q -o "$testaars/classes.jar" -d "$testclasses" -x 'META-INF/*'
    fi
done
res='' pkgs=''
for aar in "$aars"/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$classes" -x 'META-INF/*'; fi
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$p"
done
if [ ! -f src/main/assets/echart/echarts.min.js ]; then
    npm install --silent --no-save --no-package-lock --prefix target/npm "echarts@$echarts"
    cp target/npm/node_modules/echarts/dist/echarts.min.js src/main/assets/echart/
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets -J "$gen" -F "$apk"
