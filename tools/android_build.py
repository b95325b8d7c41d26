#!/usr/bin/env python3
"""Build step run by pom.xml in generate-sources: unpacks the AARs that Maven copied into
target/aar, links the app's and the libraries' resources with Debian's aapt2 into one resource
apk and R.java, writes each library's R class and the config that Robolectric reads."""
import glob, os, re, subprocess, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.ixrifen.vikku.keerthanamanjari'


def unzip_classes(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if not name.startswith('META-INF/') and not name.endswith('/'):
                z.extract(name, dest)


def read_symbols(path):
    symbols = {}
    for line in open(path):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def main():
    for d in ('classes', 'test-libs', 'res-zips', 'gen', 'test-config/com/android/tools'):
        os.makedirs(os.path.join(T, d), exist_ok=True)
    main_aars = {os.path.basename(a): a for a in glob.glob(T + '/aar/main/*.aar')}
    test_aars = [a for a in glob.glob(T + '/aar/test/*.aar') if os.path.basename(a) not in main_aars]
    links, libraries = [], []
    for aar, dest in [(a, T + '/classes') for a in main_aars.values()] + [(a, T + '/test-libs') for a in test_aars]:
        x = os.path.join(T, 'aar-x', os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(x)
        for jar in [x + '/classes.jar'] + glob.glob(x + '/libs/*.jar'):
            if os.path.exists(jar):
                unzip_classes(jar, dest)
        if dest.endswith('classes'):
            if os.path.isdir(x + '/res') and os.listdir(x + '/res'):
                out = os.path.join(T, 'res-zips', os.path.basename(x) + '.zip')
                subprocess.run(['aapt2', 'compile', '--dir', x + '/res', '-o', out], check=True)
                links += ['-R', out]
            if os.path.exists(x + '/R.txt') and os.path.getsize(x + '/R.txt') > 0:
                package = re.search(r'package="([^"]+)"', open(x + '/AndroidManifest.xml').read()).group(1)
                libraries.append((package, x + '/R.txt'))
    subprocess.run(['aapt2', 'compile', '--dir', 'src/main/res', '-o', T + '/res-zips/app.zip'], check=True)
    subprocess.run(['aapt2', 'link', '-I', FRAMEWORK, '--manifest', 'src/main/AndroidManifest.xml',
                    '--min-sdk-version', '21', '--target-sdk-version', '34', '--auto-add-overlay',
                    *links, '-R', T + '/res-zips/app.zip', '--java', T + '/gen',
                    '--output-text-symbols', T + '/R.txt', '-o', T + '/resources.ap_'], check=True)
    app = read_symbols(T + '/R.txt')
    for package, rtxt in libraries:
        if package == PACKAGE:
            continue
        classes = {}
        for key in read_symbols(rtxt):
            if key in app:
                kind, value = app[key]
                classes.setdefault(key[0], []).append(
                    '        public static final %s %s = %s;' % (kind, key[1], value))
        folder = os.path.join(T, 'gen', *package.split('.'))
        os.makedirs(folder, exist_ok=True)
        with open(folder + '/R.java', 'w') as f:
            f.write('package %s;\n\npublic final class R {\n' % package)
            for kind, lines in sorted(classes.items()):
                f.write('    public static final class %s {\n%s\n    }\n' % (kind, '\n'.join(lines)))
            f.write('}\n')
    root = os.getcwd()
    with open(T + '/test-config/com/android/tools/test_config.properties', 'w') as f:
        f.write('android_merged_manifest=%s/src/main/AndroidManifest.xml\n' % root)
        f.write('android_merged_assets=%s/src/main/assets\n' % root)
        f.write('android_resource_apk=%s/%s/resources.ap_\n' % (root, T))
        f.write('android_custom_package=%s\n' % PACKAGE)


if __name__ == '__main__':
    main()
