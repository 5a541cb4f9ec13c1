#!/bin/bash
# Run by Maven: unpacks the AARs, adds their classes to target/classes and links all resources with aapt.
set -e
cd target
cap=../node_modules/@capacitor/android/capacitor/src/main
mkdir -p gen assets
res=() packages=()
for file in aar/*.aar; do
    aar=${file%.aar}
    unzip -qo $file -d $aar
    [ -f $aar/classes.jar ] && unzip -qo $aar/classes.jar -d classes
    [ -d $aar/res ] || continue
    # aapt v1 refuses <id name="x"/>.
    [ -f $aar/res/values/values.xml ] && sed -i 's/<id name=/<item type="id" name=/g' $aar/res/values/values.xml
    res+=(-S $aar/res)
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $aar/AndroidManifest.xml))
done
cp -r ../src/main/assets/. $cap/assets/native-bridge.js assets/
IFS=:
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S ../src/main/res "${res[@]}" -S $cap/res -A assets -J gen -F resources.ap_ \
    --custom-package com.getcapacitor.android --extra-packages "${packages[*]}"
