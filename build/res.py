# Build helper for build/prepare.sh (aapt v1 has no AAR support).
#   res.py fix DIR            rewrite an unpacked AAR's res/ so Debian's aapt v1 accepts it
#   res.py lib-r RTXT GEN AAR...   write each library's R.java from its own R.txt with the app's values
import os, re, sys

def fix(res):
    ids, files = set(), []
    for root, _, names in os.walk(res):
        for n in names:
            if n.endswith('.xml'):
                p = os.path.join(root, n)
                files.append(p)
                ids.update(re.findall(r'@\+id/([\w.]+)', open(p, encoding='utf-8').read()))
    for p in files:
        t = o = open(p, encoding='utf-8').read()
        t = re.sub(r'<id name="([\w.]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<attr (format="[^"]*" )?name="(android:\w+)"( format="[^"]*")?', r'<attr name="\2"', t)
        if t != o:
            open(p, 'w', encoding='utf-8').write(t)
    os.makedirs(os.path.join(res, 'values'), exist_ok=True)
    with open(os.path.join(res, 'values', 'zz_lib_ids.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)))

def lib_r(rtxt, gen, aars):
    app = {}
    for line in open(rtxt):
        k, typ, name, val = line.rstrip('\n').split(' ', 3)
        app[(typ, name)] = (k, val)
    done = set()
    for d in aars:
        r, man = os.path.join(d, 'R.txt'), os.path.join(d, 'AndroidManifest.xml')
        if not (os.path.isfile(r) and os.path.isfile(man)):
            continue
        pkg = re.search(r'package="([\w.]+)"', open(man, encoding='utf-8').read()).group(1)
        if pkg in done or pkg in ('com.obvovan.vid_add', 'com.jalrinix.video.editor'):
            continue
        done.add(pkg)
        types = {}
        for line in open(r):
            p = line.split(' ', 3)
            if len(p) < 4:
                continue
            k, val = app.get((p[1], p[2]), (p[0], '{ }' if p[0] == 'int[]' else '0'))
            types.setdefault(p[1], []).append('public static %s %s = %s;' % (k, p[2], val))
        out = os.path.join(gen, *pkg.split('.'))
        os.makedirs(out, exist_ok=True)
        with open(os.path.join(out, 'R.java'), 'w') as f:
            f.write('package %s;\npublic final class R {\n' % pkg)
            for typ, fields in types.items():
                f.write('public static final class %s {\n%s\n}\n' % (typ, '\n'.join(fields)))
            f.write('}\n')

if sys.argv[1] == 'fix':
    fix(sys.argv[2])
else:
    lib_r(sys.argv[2], sys.argv[3], sys.argv[4:])
