# Rewrites an unpacked AAR's res/ so that Debian's aapt (v1) accepts it (see shared/BUILD-NOTES.md).
import os, re, shutil, sys

res = sys.argv[1]
for d in list(os.listdir(res)):
    m = re.search(r'-v(\d+)', d)
    if m and int(m.group(1)) >= 31:
        shutil.rmtree(os.path.join(res, d))
macros = {}
for d in os.listdir(res):
    if d.startswith('values'):
        for f in os.listdir(os.path.join(res, d)):
            s = open(os.path.join(res, d, f), encoding='utf-8').read()
            for name, val in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', s):
                macros[name] = val.strip()
for d in os.listdir(res):
    for f in os.listdir(os.path.join(res, d)):
        p = os.path.join(res, d, f)
        if not f.endswith('.xml'):
            continue
        s = open(p, encoding='utf-8').read()
        o = s
        if d.startswith('values'):
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)"></id>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'(<attr )format="[^"]*" (name="android:[^"]+")', r'\1\2', s)
            s = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r'\1', s)
            s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
            s = re.sub(r'\s*<item name="android:lStar"[^>]*>[^<]*</item>', '', s)
            s = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', s)
            s = re.sub(r'<dimen name="m3_fab_corner_size">[^<]*%</dimen>', '<dimen name="m3_fab_corner_size">16dp</dimen>', s)
        else:
            s = s.replace('"@id/', '"@+id/')
            s = re.sub(r'\s*android:lStar="[^"]*"', '', s)
        for name, val in macros.items():
            s = s.replace('@macro/' + name, val)
        if s != o:
            open(p, 'w', encoding='utf-8').write(s)
