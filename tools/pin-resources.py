#!/usr/bin/env python3
# Writes res/values/public.xml and res/values/ids.xml: every resource that res/ (and the
# libraries' res, unpacked by `mvn generate-sources`) holds under a name of the committed
# R.java is pinned to R's value, so aapt keeps the ids the code was compiled against.
# Run from the project root after adding a resource: python3 tools/pin-resources.py
import os, re, sys
import xml.etree.ElementTree as ET

R = 'src/main/java/com/cyvovan/kongqueyun/R.java'
DIRS = ['res', 'target/aar/pulltorefresh/res', 'target/aar/segmented/res']
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'attr': 'attr', 'string-array': 'array', 'integer-array': 'array', 'array': 'array',
              'integer': 'integer', 'bool': 'bool', 'plurals': 'plurals', 'drawable': 'drawable'}

committed, kind = {}, None
for line in open(R, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
    if m and kind != 'styleable':
        committed[(kind, m.group(1))] = int(m.group(2))

defined = set()
for top in DIRS:
    if not os.path.isdir(top):
        continue
    for sub in sorted(os.listdir(top)):
        folder, rtype = os.path.join(top, sub), sub.split('-')[0]
        for f in sorted(os.listdir(folder)):
            path = os.path.join(folder, f)
            if rtype != 'values':
                defined.add((rtype, f.split('.')[0]))
            if not f.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            defined.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
            if rtype != 'values' or f in ('public.xml', 'ids.xml'):
                continue
            for el in ET.fromstring(text):
                name = el.get('name')
                if el.tag == 'item' and el.get('type'):
                    defined.add((el.get('type'), name))
                elif el.tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[el.tag], name.replace('.', '_')))
                elif el.tag == 'declare-styleable':
                    defined.update(('attr', a.get('name')) for a in el
                                   if a.tag == 'attr' and not a.get('name').startswith('android:'))

pinned = sorted((k for k in defined if k in committed), key=lambda k: committed[k])
with open('res/values/public.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in pinned:
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, committed[(t, n)]))
    out.write('</resources>\n')
with open('res/values/ids.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in pinned:
        if t == 'id':
            out.write('    <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')

src = ''.join(open(os.path.join(d, f), encoding='utf-8').read()
              for d, _, fs in os.walk('src/main/java') for f in fs if f.endswith('.java') and f != 'R.java')
used = set(re.findall(r'\bR\.(\w+)\.(\w+)', src)) - {('styleable', n) for _, n in committed}
missing = sorted(k for k in used if k not in defined and k[0] != 'styleable')
print('pinned %d; unpinned %d; used by the code but not in res: %d' % (
    len(pinned), len(defined - set(committed)), len(missing)))
for t, n in missing:
    print('  missing %s/%s' % (t, n))
