# Makes R.java (target/gen) and the resources apk that Robolectric reads, from the app's and the AARs' res/.
cd target
mkdir -p gen test-classes/com/android/tools
echo "android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=target/res.apk" > test-classes/com/android/tools/test_config.properties
for a in dependency/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P=$P:`sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml`
done
sed -i -e 's/<id /<item type="id" /' -e 's/"@id\//"@+id\//g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' dependency/*/res/*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk --extra-packages ${P#:}
