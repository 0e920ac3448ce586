#!/usr/bin/env python3
"""Makes src/main/resources/systemData/Font12.dat, the bitmap font that FontLoader reads.

Glyphs come from WenQuanYi Bitmap Song 12 px (apt-get install xfonts-wqy pcf2bdf:
/usr/share/fonts/X11/misc/wenquanyi_9pt.pcf, read through pcf2bdf): CJK glyphs 12 px wide,
ASCII 5-7 px, as TextRenderer advances 12 and 6 px.
The font holds ASCII 0x20-0x7E, every char of the string and char literals in src/main/java
(\\uXXXX escapes decoded as javac does) and every char of the text files under tools/ (raw or
as \\uXXXX escapes).

Layout (big-endian): u16 size (12), u16 count, then per glyph u16 high and u16 low half of the
char code and 16 rows of 2 bytes (high bit = leftmost pixel); the 12 x 12 glyph sits at the top
left, baseline under row 9, the other bits 0. Glyphs are sorted by code, so the space comes first:
FontLoader returns the first glyph for a code it does not hold.

Run from the project root: python3 tools/make_font.py [path/to/wenquanyi_9pt.pcf]
"""
import os, re, struct, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
PCF = sys.argv[1] if len(sys.argv) > 1 else '/usr/share/fonts/X11/misc/wenquanyi_9pt.pcf'
OUT = os.path.join(ROOT, 'src/main/resources/systemData/Font12.dat')
ESC = {'b': '\b', 't': '\t', 'n': '\n', 'f': '\f', 'r': '\r', 's': ' ', '"': '"', "'": "'", '\\': '\\'}


def unicode_escapes(src):
    # javac's first step: \uXXXX (any number of u's) unless the backslash is itself escaped
    return re.sub(r'(?<!\\)((?:\\\\)*)\\u+([0-9a-fA-F]{4})',
                  lambda m: m.group(1) + chr(int(m.group(2), 16)), src)


def literal_chars(src):
    src = unicode_escapes(src)
    token = re.compile(r'//[^\n]*|/\*.*?\*/|"(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])+\'', re.S)
    for m in token.finditer(src):
        t = m.group(0)
        if t[0] in '"\'':
            body = re.sub(r'\\([0-3]?[0-7]{1,2}|.)', lambda e: ESC.get(e.group(1)) or
                          chr(int(e.group(1), 8)), t[1:-1])
            yield from body


chars = set(map(chr, range(0x20, 0x7F)))
for d, _, files in os.walk(os.path.join(ROOT, 'src/main/java')):
    for f in files:
        if f.endswith('.java'):
            chars.update(literal_chars(open(os.path.join(d, f), encoding='utf-8').read()))
for d, _, files in os.walk(os.path.join(ROOT, 'tools')):
    for f in files:
        p = os.path.join(d, f)
        if os.path.abspath(p) != os.path.abspath(__file__):
            try:
                chars.update(unicode_escapes(open(p, encoding='utf-8').read()))  # raw and \\u
            except UnicodeDecodeError:
                pass  # not a text file


def wqy():
    bdf = subprocess.run(['pcf2bdf', PCF], capture_output=True, check=True).stdout.decode('latin-1')
    font = {}
    for m in re.finditer(r'ENCODING (\d+)\n.*?BBX \d+ (\d+) (-?\d+) (-?\d+)\nBITMAP\n(.*?)ENDCHAR', bdf, re.S):
        h, x, y = map(int, m.groups()[1:4])
        bits = [int(b, 16) << (16 - len(b) * 4) >> max(x, 0) for b in m.group(5).split()]
        top = min(max(0, 10 - (y + h)), max(0, 12 - h))  # baseline under row 9, kept in the cell
        rows = [0] * 16
        for r, b in enumerate(bits):
            if top + r < 12:
                rows[top + r] = b & 0xFFF0
        font[int(m.group(1))] = b''.join(struct.pack('>H', r) for r in rows)
    return font


glyphs = wqy()
out, missing = [], []
for c in sorted(ord(c) for c in chars if ' ' <= c <= '\uffff'):  # no control chars or surrogates
    g = glyphs.get(c)
    if g is None:
        missing.append(c)
        continue
    out.append(struct.pack('>HH', c >> 16, c & 0xFFFF) + g)

os.makedirs(os.path.dirname(OUT), exist_ok=True)
with open(OUT, 'wb') as f:
    f.write(struct.pack('>HH', 12, len(out)) + b''.join(out))
print('%s: %d glyphs' % (os.path.relpath(OUT, ROOT), len(out)))
if missing:
    print('not in the font: ' + ' '.join('U+%04X' % c for c in missing))
