#!/usr/bin/env python3
"""Makes src/main/resources/systemData/Font12.dat, the bitmap font that FontLoader reads.

Glyphs come from GNU Unifont (apt-get install unifont: /usr/share/unifont/unifont.hex).
The font holds ASCII 0x20-0x7E, every char of the string and char literals in src/main/java
(\\uXXXX escapes decoded as javac does) and every char of the text files under tools/ (raw or
as \\uXXXX escapes).

Layout (big-endian): u16 size, u16 count, then per glyph u16 high and u16 low half of the char
code and 16 rows of 2 bytes (high bit = leftmost pixel). Glyphs are sorted by code, so the space
comes first: FontLoader returns the first glyph for a code it does not hold.

Run from the project root: python3 tools/make_font.py [path/to/unifont.hex]
"""
import os, re, struct, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
HEX = sys.argv[1] if len(sys.argv) > 1 else '/usr/share/unifont/unifont.hex'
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

glyphs = {}
for line in open(HEX, encoding='ascii'):
    code, bits = line.strip().split(':')
    glyphs[int(code, 16)] = bytes.fromhex(bits)

out, missing = [], []
for c in sorted(ord(c) for c in chars if ' ' <= c <= '\uffff'):  # no control chars or surrogates
    g = glyphs.get(c)
    if g is None:
        missing.append(c)
        continue
    if len(g) == 16:  # 8x16: pad each row to 16 pixels
        g = b''.join(bytes([b, 0]) for b in g)
    out.append(struct.pack('>HH', c >> 16, c & 0xFFFF) + g)

os.makedirs(os.path.dirname(OUT), exist_ok=True)
with open(OUT, 'wb') as f:
    f.write(struct.pack('>HH', 16, len(out)) + b''.join(out))
print('%s: %d glyphs' % (os.path.relpath(OUT, ROOT), len(out)))
if missing:
    print('not in Unifont: ' + ' '.join('U+%04X' % c for c in missing))
