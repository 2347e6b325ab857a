#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar/{main,test}, puts their classes on the class paths,
# compiles the app's and the libraries' resources with aapt into target/resources.ap_ and R.java,
# and builds the JNI library native-lib. Argument: java.home.
set -e
T=target; X=$T/aar/x; GEN=$T/generated-sources/r
mkdir -p $X $GEN $T/classes $T/test-classes $T/native
S=(); P=()
[ -d src/main/res ] && S+=(-S src/main/res)
for kind in main test; do
    for aar in $T/aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        d=$X/$(basename "$aar" .aar); rm -rf "$d"; unzip -qo "$aar" -d "$d"
        out=$T/classes; [ $kind = test ] && out=$T/test-classes
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -qo "$j" -d $out
        done
        [ $kind = main ] || continue
        if [ -d "$d/res" ]; then
            # What the old aapt can't read: <id> tags, format= on android: attrs, @id/ before its @+id/.
            find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
                -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
                -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' {} +
            find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
            S+=(-S "$d/res")
        fi
        if [ -s "$d/R.txt" ]; then
            P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${S[@]}" "${A[@]}" \
    -J $GEN -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${P[*]}")"
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o $T/native/libnative-lib.so src/main/c/native-lib.c
