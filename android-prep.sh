#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AndroidX aars, writes an R class for each of
# them, runs aapt over the app's own resources and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
rdir=$target/generated-sources/r
mkdir -p "$target/classes" "$rdir" "$target/test-classes/com/android/tools"

n=0
for aar in "$target"/aar/*.aar; do
    work=$target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$work" && mkdir -p "$work"
    unzip -q -o "$aar" -d "$work"
    [ -f "$work/classes.jar" ] && unzip -q -o "$work/classes.jar" -d "$target/classes"
    [ -s "$work/R.txt" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$work/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
    out=$rdir/${pkg//.//}
    mkdir -p "$out"
    # Every plain int gets a value of its own (the aars' R.txt values repeat); styleable indexes keep theirs.
    n=$(awk -v pkg="$pkg" -v start="$n" -v file="$out/R.java" '
        { types[$2] = 1; lines[NR] = $0 }
        END {
            printf "package %s;\n\npublic final class R {\n", pkg > file
            for (t in types) {
                printf "    public static final class %s {\n", t > file
                for (i = 1; i <= NR; i++) {
                    split(lines[i], f, " ")
                    if (f[2] != t) continue
                    if (f[1] == "int[]") {
                        v = lines[i]; sub(/^[^{]*/, "", v)
                        printf "        public static int[] %s = %s;\n", f[3], v > file
                    } else if (t == "styleable") {
                        printf "        public static int %s = %s;\n", f[3], f[4] > file
                    } else {
                        printf "        public static int %s = 0x%x;\n", f[3], 2113929216 + start++ > file
                    }
                }
                print "    }" > file
            }
            print "}" > file
            print start
        }' "$work/R.txt")
done

aapt package -f -m -J "$rdir" -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
    --extra-packages com.wifi.free:com.clean.sdk

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.wifi.wifiljb
EOF
