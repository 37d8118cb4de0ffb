# Run by Maven (generate-sources) after maven-dependency-plugin copied every AAR to target/aar/.
# Unpacks them, puts each AAR's classes.jar into target/classes (Maven leaves AARs off the
# class path), then compiles app + library resources with Debian's aapt into
# target/resources.ap_ and writes R.java for the app and every library package.
set -eu
T=target; S=(); P=
mkdir -p $T/classes $T/generated-sources/r
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  if [ -d $d/res ]; then
    # aapt v1 does not know the <id name=.../> shorthand used by newer AARs
    find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    S+=(-S $d/res)
  fi
  P+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
