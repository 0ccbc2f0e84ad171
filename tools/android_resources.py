#!/usr/bin/env python3
"""Build step run by Maven in generate-sources: makes the AARs usable on a plain Java class path.

Maven resolves the Android libraries as AARs but puts none on a class path. This script
  1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes, or target/test-classes
     for the AARs only the tests need;
  2. compiles the app's resources with those of the AARs through Debian's aapt, writing R.java
     for the app and for every library package, and the resource package app.ap_;
  3. writes com/android/tools/test_config.properties, by which Robolectric finds the app.
A stamp keeps an unchanged build from unzipping and running aapt again.

usage: android_resources.py BASEDIR TARGET FRAMEWORK_RES_APK
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

PACKAGE = 'com.galnenix.pomtask'


def aars(folder):
    return sorted(os.path.join(folder, f) for f in os.listdir(folder) if f.endswith('.aar')) \
        if os.path.isdir(folder) else []


def fingerprint(paths, trees):
    digest = hashlib.sha256()
    for path in paths:
        digest.update(path.encode())
        digest.update(str(os.path.getsize(path)).encode())
    for tree in trees:
        for root, _, files in sorted(os.walk(tree)):
            for name in sorted(files):
                path = os.path.join(root, name)
                digest.update(path.encode())
                with open(path, 'rb') as f:
                    digest.update(f.read())
    return digest.hexdigest()


def unzip_classes(aar, out):
    with zipfile.ZipFile(aar) as archive:
        jars = [n for n in archive.namelist() if n == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', n)]
        for name in jars:
            with archive.open(name) as data, zipfile.ZipFile(data) as jar:
                for entry in jar.namelist():
                    if entry.endswith('.class'):
                        jar.extract(entry, out)


def fix_resources(res):
    """Rewrites AAR resources that newer aapt2 accepts and aapt 10 does not."""
    for root, _, files in os.walk(res):
        in_values = os.path.basename(root).startswith('values')
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(root, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            if in_values:
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                new = re.sub(r'<attr [^>]*name="android:[^>]*>',
                             lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), new)
            else:
                new = text.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(new)


def unpack_resources(aar, out):
    """Unzips res/ and the manifest of an AAR; returns (its package, its res folder or None)."""
    folder = os.path.join(out, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as archive:
        manifest = archive.read('AndroidManifest.xml').decode('utf-8')
        members = [n for n in archive.namelist() if n.startswith('res/') and not n.endswith('/')]
        for name in members:
            archive.extract(name, folder)
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(folder, 'res')
    if not os.path.isdir(res):
        return package, None
    fix_resources(res)
    return package, res


def main():
    base, target, framework = sys.argv[1:4]
    main_aars = aars(os.path.join(target, 'aars', 'main'))
    names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in aars(os.path.join(target, 'aars', 'test')) if os.path.basename(a) not in names]
    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    app_res = os.path.join(base, 'src', 'main', 'res')
    stamp = os.path.join(target, 'android-resources.stamp')
    mark = fingerprint(main_aars + test_aars + [manifest, os.path.abspath(__file__)], [app_res])
    if os.path.exists(stamp) and open(stamp).read() == mark:
        return

    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    for aar in main_aars:
        unzip_classes(aar, classes)
    for aar in test_aars:
        unzip_classes(aar, test_classes)

    unpacked = os.path.join(target, 'aar-resources')
    shutil.rmtree(unpacked, ignore_errors=True)
    packages, res_dirs = [], []
    for aar in main_aars:
        package, res = unpack_resources(aar, unpacked)
        packages.append(package)
        if res:
            res_dirs.append(res)

    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    resource_apk = os.path.join(target, 'app.ap_')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-S', app_res]
    for res in res_dirs:
        command += ['-S', res]
    command += ['-I', framework, '--extra-packages', ':'.join(sorted(set(packages) - {PACKAGE})),
                '-J', gen, '-F', resource_apk]
    subprocess.run(command, check=True)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % resource_apk)
        f.write('android_custom_package=%s\n' % PACKAGE)
    with open(stamp, 'w') as f:
        f.write(mark)


if __name__ == '__main__':
    main()
