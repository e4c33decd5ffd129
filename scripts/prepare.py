"""Build step run by Maven (antrun, generate-sources): does what the Android build does before javac.

- puts the classes of every AAR on the class path (target/classes; test-only AARs in target/test-classes);
- compiles src/main/res with the AARs' resources by Debian's aapt into R classes and a resource APK;
- tells Robolectric where they are (com/android/tools/test_config.properties);
- builds the native stand-in (stubs/native) into target/native.
Usage: python3 scripts/prepare.py JAVA_HOME
"""
import io
import os
import re
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

TARGET = os.path.abspath('target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'ru.gardaro.mordorlauncher'
for prefix, uri in (('android', 'http://schemas.android.com/apk/res/android'),
                    ('tools', 'http://schemas.android.com/tools'),
                    ('xliff', 'urn:oasis:names:tc:xliff:document:1.2'),
                    ('app', 'http://schemas.android.com/apk/res-auto')):
    ET.register_namespace(prefix, uri)


def unpack_classes(aar, out):
    """classes.jar and libs/*.jar of the AAR into out, META-INF left out, first copy wins."""
    for name in aar.namelist():
        if name != 'classes.jar' and not (name.startswith('libs/') and name.endswith('.jar')):
            continue
        jar = zipfile.ZipFile(io.BytesIO(aar.read(name)))
        for entry in jar.infolist():
            if entry.is_dir() or entry.filename.startswith('META-INF'):
                continue
            path = os.path.join(out, entry.filename)
            if not os.path.exists(path):
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as f:
                    f.write(jar.read(entry))


def key_of(element):
    kind = element.get('type') if element.tag == 'item' else element.tag
    return kind, element.get('name')


def clean_values(path, qualifier, seen, attrs):
    """Rewrites one values file the way aapt v1 accepts it beside the others."""
    tree = ET.parse(path)
    root = tree.getroot()
    for element in list(root):
        if element.tag == 'id':
            element.tag = 'item'
            element.set('type', 'id')
        if element.tag == 'attr':
            if element.get('name') in attrs:
                root.remove(element)
            else:
                attrs.add(element.get('name'))
            continue
        key = (qualifier,) + key_of(element)
        if key in seen:
            root.remove(element)
            continue
        seen.add(key)
        if element.tag == 'declare-styleable':
            for attr in element.findall('attr'):
                if attr.get('name') in attrs and not attr.get('name').startswith('android:'):
                    for child in list(attr):
                        attr.remove(child)
                    attr.attrib.pop('format', None)
                elif len(attr) or attr.get('format'):
                    attrs.add(attr.get('name'))
    tree.write(path, encoding='utf-8', xml_declaration=True)


def main(java_home):
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    main_aars = sorted(os.listdir(os.path.join(TARGET, 'aars')))
    test_aars = [a for a in sorted(os.listdir(os.path.join(TARGET, 'test-aars'))) if a not in main_aars]
    # AndroidX before the old support library, so that AndroidX's definitions are kept
    main_aars.sort(key=lambda a: (a.startswith('com.android.support'), not a.startswith('androidx'), a))

    res_dirs, packages = [os.path.abspath('src/main/res')], []
    seen, attrs = set(), set()
    for d in os.listdir('src/main/res'):
        if d.startswith('values'):
            for f in os.listdir(os.path.join('src/main/res', d)):
                for element in ET.parse(os.path.join('src/main/res', d, f)).getroot():
                    seen.add((d,) + key_of(element))
    for name in test_aars:
        unpack_classes(zipfile.ZipFile(os.path.join(TARGET, 'test-aars', name)), test_classes)
    for name in main_aars:
        aar = zipfile.ZipFile(os.path.join(TARGET, 'aars', name))
        unpack_classes(aar, classes)
        manifest = aar.read('AndroidManifest.xml').decode('utf-8')
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if 'R.txt' in aar.namelist() and aar.read('R.txt').strip():
            packages.append(package)
        resources = [n for n in aar.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not resources:
            continue
        out = os.path.join(TARGET, 'aar-res', name[:-4])
        for n in resources:
            path = os.path.join(out, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(aar.read(n))
            qualifier = n.split('/')[1]
            if qualifier.startswith('values') and n.endswith('.xml'):
                clean_values(path, qualifier, seen, attrs)
        res_dirs.append(os.path.join(out, 'res'))

    generated = os.path.join(TARGET, 'generated-sources', 'r')
    os.makedirs(generated, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
               '-A', 'src/main/assets', '-I', FRAMEWORK, '-J', generated, '--custom-package', APP_PACKAGE,
               '--extra-packages', ':'.join(sorted(set(packages))), '-F', os.path.join(TARGET, 'resources.ap_')]
    for d in res_dirs:
        command += ['-S', d]
    subprocess.run(command, check=True)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_merged_assets=%s\n' % os.path.abspath('src/main/assets'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)

    native = os.path.join(TARGET, 'native')
    os.makedirs(native, exist_ok=True)
    subprocess.run(['gcc', '-shared', '-fPIC', '-I', os.path.join(java_home, 'include'),
                    '-I', os.path.join(java_home, 'include', 'linux'), 'stubs/native/UnZipFile.c',
                    '-o', os.path.join(native, 'libUnZipFile.so')], check=True)


if __name__ == '__main__':
    main(sys.argv[1])
