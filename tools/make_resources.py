#!/usr/bin/env python3
"""Makes every resource the game loads under src/main/resources, except systemData/Font12.dat
(tools/make_font.py makes that one; it also reads the text in this file for its glyphs).

Layouts follow the readers in src/main/java/unnamed (all numbers big-endian, strings as
DataOutputStream.writeUTF):
  systemData/*.dat  GameUtils.loadShortTable/loadShortRow/loadStringTable: rows, cols, cells
  mapData/N.M       MapLoader, SpawnLayer, TileLayer, BattleManager.load
  imData/*.ani      SpriteData.load; imData/*.png and ui/*.png are flat placeholders
  audio/0.mid       a MIDI file with one empty (silent) track

Run from anywhere: python3 tools/make_resources.py
"""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))), 'src/main/resources')
COUNT = {}


def write(path, data):
    p = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data)
    d = os.path.dirname(path)
    COUNT[d] = COUNT.get(d, 0) + 1


def S(*v): return struct.pack('>%dh' % len(v), *v)      # shorts
def B(*v): return struct.pack('>%db' % len(v), *v)      # signed bytes (and booleans 0/1)
def I(v): return struct.pack('>i', v)
def U(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


# ---------------------------------------------------------------- PNG (flat RGBA placeholders)
def png(w, h, rgba):
    """One flat colour; rgba is 0xRRGGBBAA. tiles: a list of colours, each a square of side h."""
    cols = rgba if isinstance(rgba, list) else [rgba]
    px = b''.join(struct.pack('>I', cols[min(x // h, len(cols) - 1) if len(cols) > 1 else 0])
                  for x in range(w))
    raw = (b'\0' + px) * h
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# ui images: name -> (width, height, colour). Strips are sized so that each cut is whole:
# digits /10, uitank /10 (26 px per tank, 41 px shop step = 26 + 15), str_main /7, titles1 /11,
# scene and sceneNames /5, zi3 /6, zi_2 /6, zi8 /5, titles3 /4, group /3, activeIcon and
# kuanjiejian /7 (20 px icons at y 45 + 22 * i, as the tutorial's red frames expect),
# passiveIcon 14 icons of 20 px, youxi_9 wider than 166, jiao_1 and jiao_2 the same size.
LIGHT, DARK, PANEL, GOLD = 0xE0E0E0FF, 0x182830FF, 0x405060FF, 0xFFD040FF
UI = {
    'logo_0': (120, 60, 0x3060C0FF), 'logo_1': (120, 60, 0xC06030FF),
    'main': (240, 320, 0x102040FF), 'bg_story0': (240, 320, DARK),
    'str_main': (80, 140, LIGHT), 'zuoyoujian-1': (12, 16, GOLD),
    'zi_paiming': (60, 20, LIGHT), 'zi_fenshu': (60, 20, LIGHT), 'zi_wanjia': (60, 20, LIGHT),
    'hongduihao': (16, 16, 0xE04040FF), 'lvduihao': (16, 16, 0x40E040FF),
    'star_large_solid': (20, 20, GOLD), 'star_large_hollow': (20, 20, 0x606060FF),
    'star_small_solid': (14, 14, GOLD), 'star_small_hollow': (14, 14, 0x606060FF),
    'zi3': (80, 120, LIGHT), 'shuzi2': (80, 12, 0xFFFFFFFF), 'zi_xinjilu': (40, 16, 0xFF4040FF),
    'beijing_1': (60, 60, 0x304050FF), 'uitank': (260, 32, 0x60A060FF),
    'bg_sceneButton': (100, 100, PANEL), 'scene': (74, 450, 0x506070FF),
    'sceneNames': (60, 100, LIGHT), 'bantou2': (66, 86, 0x00000080), 'tubiao_suo': (20, 24, 0xC0C0C0FF),
    'jiao_1': (36, 16, GOLD), 'jiao_2': (36, 16, GOLD), 'jiao_3': (27, 34, 0x808080FF),
    'bg_missionButton': (71, 66, PANEL), 'lock': (16, 20, 0xC0C0C0FF), 'num_mission': (80, 10, 0xFFFFFFFF),
    'property_back': (60, 6, 0x404040FF), 'property_front': (60, 6, 0x40C040FF),
    'zi_jinbi': (40, 16, LIGHT), 'zi_jiage': (40, 16, LIGHT), 'zi_chuzhan': (32, 16, LIGHT),
    'zi_goumai': (32, 16, LIGHT), 'zi_js': (40, 16, LIGHT), 'zi_cg': (40, 16, LIGHT),
    'zi_unlock': (60, 16, LIGHT), 'zi_done': (40, 16, LIGHT), 'zi_equip': (40, 16, LIGHT),
    'zi_jineng': (40, 16, LIGHT), 'zi_meiyuan': (40, 12, LIGHT), 'lockUI': (26, 32, 0x40404080),
    'bg_yesnoButton': (50, 24, PANEL), 'zi_yesno': (60, 16, LIGHT), 'zi_nogold': (120, 16, LIGHT),
    'zi_yesno_large': (40, 20, LIGHT), 'passiveIcon': (280, 20, 0xA060C0FF), 'wrong': (14, 14, 0xE04040FF),
    'bg_choujiang1': (61, 88, 0x806030FF), 'bg_choujiang2': (61, 88, PANEL),
    'tubiao_choujiang1': (16, 16, GOLD), 'tubiao_choujiang2': (24, 24, GOLD),
    'titles3': (70, 80, LIGHT), 'bg_selectButton': (110, 31, PANEL),
    'anniu_1': (50, 24, 0x506070FF), 'anniu_2': (50, 24, 0x506070FF), 'zi_2': (36, 72, LIGHT),
    'cornerGreen': (12, 12, 0x40A040FF), 'cornerRed': (12, 12, 0xA04040FF),
    'cornerBlack': (12, 12, 0x202020FF), 'cornerGray': (12, 12, 0x777777FF),
    'titles1': (120, 220, LIGHT), 'mark': (20, 20, GOLD), 'group': (60, 20, 0x8080FFFF),
    'group1': (60, 20, 0x8080FFFF), 'zi8': (100, 100, LIGHT),
    'message_button_selected': (96, 20, 0x60A0E0FF), 'message_button_unselect': (96, 20, 0x506070FF),
    'teachButton': (40, 12, GOLD), 'alphaRect': (240, 80, 0x00000080), 'girlBody1': (80, 120, 0xE0A0C0FF),
    'xuetiao2_1': (120, 8, 0x404040FF), 'xuetiao2_2': (116, 6, 0x40C0FFFF),
    'activeIcon': (140, 20, 0x5080C0FF), 'kuanjiejian': (140, 7, 0xFFFFFF40),
    'tubiao1': (16, 16, 0x40E040FF), 'tubiao4': (16, 16, 0xFFFFFFFF), 'tubiao5': (16, 16, GOLD),
    'tubiao6': (16, 16, 0xE04040FF), 'l': (240, 8, 0x202020FF), 'r': (20, 8, 0x202020FF),
    'num_button': (20, 20, PANEL), 'bg_activeButton': (20, 20, PANEL), '19': (19, 20, 0x00000090),
    'zi_game': (100, 30, GOLD), 'zi_win': (100, 30, 0x40FF40FF), 'zi_over': (100, 30, 0xFF4040FF),
    'youxi_9': (203, 30, 0x203040FF),
}
UI.update(('tankNormal_%d' % i, (120, 120, 0x60A060FF)) for i in range(10))
UI.update(('libao%d' % i, (100, 90, 0xA08040FF)) for i in range(1, 6))

# imData flat colours used by the .ani files (each 40x40, every region cut from them is smaller)
COLOURS = {'green': 0x40C040FF, 'dkgreen': 0x206020FF, 'red': 0xD03030FF, 'dkred': 0x701818FF,
           'yellow': 0xFFE040FF, 'orange': 0xFF8020FF, 'white': 0xFFFFFFFF, 'cyan': 0x40E0FFFF,
           'blue': 0x3050E0FF, 'brown': 0x906030FF, 'dkbrown': 0x503018FF, 'gold': 0xE0C040FF,
           'purple': 0xC040E0FF, 'grey': 0xA0A0A0FF, 'dkgrey': 0x303030FF}


# ---------------------------------------------------------------- .ani (SpriteData.load)
def box(col, x, y, w, h):
    """A drawn part: region (0,0,w,h) of c_<col>.png at offset (x,y); last byte < 0 = drawn."""
    return (col, x, y, w, h, -1)


def hit(x, y, w, h):
    """A type 4 part: the attack box GameUtils.checkHit tests (never drawn)."""
    return (None, x, y, w, h, 4)


def ring(col, x, y, w, h, t=2):
    return [box(col, x, y, w, t), box(col, x, y + h - t, w, t), box(col, x, y, t, h), box(col, x + w - t, y, t, h)]


def ani(name, actions, points=((0, 0, 0, 0),)):
    """actions: list of actions, each a list of frames (hold, [parts]). points: rects x,y,w,h whose
    tag (column 4) is their index, so the first is the tag-0 bounds rect that findFrame(0) reads."""
    imgs = []
    for act in actions:
        for _, parts in act:
            for p in parts:
                if p[0] and 'c_%s.png' % p[0] not in imgs:
                    imgs.append('c_%s.png' % p[0])
    imgs = imgs or ['c_white.png']
    d = S(len(imgs)) + B(len(imgs)) + b''.join(U(n) + B(i) for i, n in enumerate(imgs))
    nframes = sum(len(a) for a in actions)
    nparts = sum(len(f[1]) for a in actions for f in a)
    d += B(len(actions)) + S(nframes, nparts, 0)
    for i, act in enumerate(actions):
        d += U('a%d' % i) + B(len(act))
        for _, parts in act:
            d += S(len(parts))
            for col, x, y, w, h, t in parts:
                img = imgs.index('c_%s.png' % col) if col else 0
                d += S(0, 0, w, h, x, y, img) + B(0, t)
            d += S(0)                                     # no partData entries
    for act in actions:                                   # per frame: anchor x, y and hold
        d += B(len(act)) + b''.join(S(0, 0, hold) for hold, _ in act)
    d += S(0)                                             # no slot entries
    d += S(len(points)) + b''.join(S(*p) + B(i) + S(0) for i, p in enumerate(points))
    write('imData/' + name, d)


def one(hold, *frames):
    return [[(hold, list(f)) for f in frames]]


TANK_RECT = (-10, -22, 20, 20)          # anchor is the cell's bottom centre (Actor.setCell)
GUN = {0: (-2, -30, 4, 8), 1: (-18, -14, 8, 4), 2: (-2, -2, 4, 8)}        # up, side (left), down
FLASH = {0: (-3, -34, 6, 4), 1: (-22, -15, 4, 6), 2: (-3, 6, 6, 4)}
MELEE = {0: (-10, -36, 20, 14), 1: (-24, -20, 14, 16), 2: (-10, -2, 20, 14)}


def tank(name, body, gun, melee):
    """12 actions, d = action % 3 facing up/side/down: 0-2 stand, 3-5 walk, 6-8 fire, 9-11 second
    fire (HeroTank plays up to 11, EnemyTank up to 8). Side actions face left; flip 1 mirrors."""
    acts = []
    for a in range(12):
        d = a % 3
        base = [box(body, -10, -22, 20, 20), box(gun, *GUN[d])]
        if a < 3:
            acts.append([(0, base)])
        elif a < 6:
            acts.append([(1, base), (1, [box(body, -10, -21, 20, 20), box(gun, *GUN[d])])])
        else:
            acts.append([(2, base + [box('yellow', *FLASH[d])] + ([hit(*MELEE[d])] if melee else []))])
    ani(name, acts, [TANK_RECT])


def make_anis():
    heroes = ['lvganlan-shenti', 'Ultraman', 'Optimus', 'lvbu', 'niu', 'hat', 'ghost', 'xixuegui',
              'Iron man', 'T-rex']
    for h in heroes:
        tank('tank-hero-%s.ani' % h, 'green', 'dkgreen', False)
    tank('tank-enemy-mummy-tank.ani', 'grey', 'dkgreen', False)    # the hero after a mummy's touch
    enemies = ['lantanke', 'zhuangjia', 'daodan', 'luntai', 'jingch', 'zhidan', 'mummy', 'juxing',
               'zhuangji', 'bulei', 'Invisibletank', 'boss1', 'boss2']
    for k, e in enumerate(enemies):
        body = {1: 'dkred', 6: 'grey', 10: 'dkgrey'}.get(k, 'red')
        tank('tank-enemy-%s.ani' % e, body, 'dkred' if body == 'red' else 'red', True)

    # hero shell (BulletSprite kind 0): action = dir * 3 + (0 up, 1 side, 2 down); ten rects:
    # 0 for dir 0, then up/right/down for dirs 1, 2 and 3 (left is mirrored from right)
    sizes = [(6, 'yellow'), (8, 'cyan'), (8, 'green'), (14, 'orange')]
    acts = [[(0, [box(c, -s // 2, -s // 2, s, s)])] for s, c in sizes for _ in range(3)]
    rects = [(-4, -4, 8, 8)] + [(-s // 2 - 1, -s // 2 - 1, s + 2, s + 2) for s, _ in sizes[1:] for _ in range(3)]
    ani('tank-effect-ready-freeze.ani', acts, rects)
    # enemy shells: actions 0 up, 1 side, 2 down; at most four rects (kinds 1, 3)
    ani('tank-effect-s-bullet-dr.ani', [[(0, [box('yellow', -3, -3, 6, 6)])]] * 3, [(-4, -4, 8, 8)])
    ani('tank-effect-b-bullet.ani', [[(0, [box('orange', -4, -4, 8, 8)])]] * 3, [(-5, -5, 10, 10)])
    # mortar shell (kind 4): 14 frames, hold 0. It hits from frame 12; Actor.advance and onTick each
    # step one frame a tick, so an even count lets onTick see the wrap on tick 7 (jumpOffsets has 7)
    arc = [(0, [box('orange', -3, -3, 6, 6)])] * 12 + [(0, [box('orange', -8, -8, 16, 16)])] * 2
    ani('tank-effect-c-bullet.ani', [arc] * 3, [(-8, -8, 16, 16)])
    ani('tank-effect-Bomb.ani', one(2, [box('red', -4, -8, 8, 8)], [box('dkred', -4, -8, 8, 8)]), [(-4, -8, 8, 8)])

    # effects; ones that code ends with advanceTick() need a hold of at least 1
    ani('tank-effect-self.ani', one(0, [box('dkgrey', -10, -2, 20, 3)]))
    ani('tank-effect-Variation.ani', one(0, ring('purple', -13, -25, 26, 26), []))
    ani('tank-effect-burst.ani', one(0, *[[box('orange', -s // 2, -s // 2, s, s)] for s in (8, 14, 20)]))
    ani('tank-effect-born.ani', one(0, ring('white', -12, -24, 24, 24), []))
    ani('tank-effect-shalou.ani', one(2, [box('white', -3, -8, 6, 8)], [box('grey', -3, -8, 6, 8)]))
    ani('tank-effect-bomb-flame.ani', one(2, *[[box(c, -s // 2, -s // 2, s, s)] for s, c in
                                               ((12, 'yellow'), (20, 'orange'), (24, 'red'))]))
    ani('tank-effect-build-flame2.ani', one(1, *[[box('orange', -s // 2, -s // 2, s, s)] for s in (6, 10, 14)]))
    ani('tank-effect-ln.ani', one(1, [box('cyan', -2, -24, 4, 24)], [box('white', -1, -24, 2, 24)]))
    ani('tank-effect-ap.ani', one(0, [box('grey', -20, -8, 40, 16)]))
    ani('tank-effect-time.ani', one(3, *[ring('white', -20, -20, 40, 40) + [box('yellow', x, y, 4, 4)]
                                         for x, y in ((-2, -16), (12, -2), (-2, 12), (-16, -2))]))
    ani('tank-effect-v.ani', one(2, ring('cyan', -12, -24, 24, 24), ring('cyan', -8, -20, 16, 16)), [TANK_RECT])
    ani('tank-effect-Tortoise.ani', one(2, [box('green', -5, -6, 10, 6)], [box('dkgreen', -5, -6, 10, 6)]))
    ani('tank-effect-ready-freeze2.ani', one(0, ring('cyan', -12, -24, 24, 24)))
    # the hero's extra minion: effect.dat rows 0-6 pick these actions (0 none, then one colour per card)
    ani('tank-effect-shell.ani', [[(0, [])]] + [[(0, ring(c, -13, -25, 26, 26, 1))] for c in
                                                ('purple', 'cyan', 'blue', 'white', 'green', 'yellow')])
    # tutorial marks: arrow (actions 0-2) and the target square (drawn 29 px below a cell's corner)
    ani('tank-ui-jiantou.ani', [[(0, [box('purple', -3, -40, 6, 10)])],
                                [(2, [box('purple', -3, -40, 6, 10)]), (2, [])],
                                [(2, [box('purple', *r) for r in ((-3, -40, 6, 8), (-3, 4, 6, 8), (-24, -15, 8, 6), (16, -15, 8, 6))]), (2, [])]])
    ani('target.ani', one(2, ring('purple', 0, -29, 24, 24), []))
    # map sprites: base (105), landmark (103, actions 0-2) and box (102, actions 0-2, bottom anchor)
    ani('tank-base.ani', one(0, [box('blue', -11, -22, 22, 22), box('white', -4, -15, 8, 8)]), [(-11, -22, 22, 22)])
    ani('tank-landmark.ani', [[(0, [box('gold', -11, -22, 22, 22)])]] * 2 + [[(0, [box('brown', -9, -18, 18, 18)])]],
        [(-11, -22, 22, 22)])
    ani('tank-box.ani', [[(0, [box('brown', -12, -24, 24, 24)])]] * 2 + [[(0, [box('dkbrown', -12, -24, 24, 24)])]],
        [(-12, -24, 24, 24)])


# ---------------------------------------------------------------- maps (MapLoader layout)
# 10 x 13 cells of 24 px fill the 240 x 320 screen. Row 0 is wall under the HUD strip.
# '#' wall (tile -2, spawn code 6 so shells stop), E enemy start (5), P player start (4),
# O portal (3), x box (100 + i), B base (type 105; walls above and boxes beside it, since
# enemies fire wherever they face), L landmark (type 103, state 1),
# tutorial only: 0-7 enemy cells 20-27, a-d move targets 30-33 (columns 3-5 are kept clear on
# the way, since the hero stops at the first pixel of a target cell).
CHAPTERS = ["""
##########
E.E..E.E.E
..........
.##....##.
..........
...x..x...
.#..L...#.
.#......#.
....O.....
.##....##.
..........
..P.###...
....xBx...""", """
##########
E..E..E..E
....E.....
.#..##..#.
.#......#.
....x.....
.x..L...x.
..........
.##.O..##.
..........
.#..xxx.#.
..P.###...
....xBx...""", """
##########
E.E.E..E.E
..........
.#.#..#.#.
.#.#..#.#.
..........
x...L....x
..........
.#.#O.#.#.
.#.#..#.#.
..........
.P..###...
....xBx...""", """
##########
E....E...E
...E...E..
..........
.###..###.
...x..x...
....L.....
.x......x.
..##O.##..
..........
.#..xxx.#.
..P.###...
....xBx...""", """
##########
E.E..E.E.E
..........
.#.x..x.#.
.#......#.
.#..##..#.
...xL.x...
.#......#.
.#..O...#.
..........
.##.xxx.##
..P.###...
....xBx..."""]
TUTORIAL = """
##########
..........
.0.....1..
....d.....
.5.....2..
..........
.x..3.L.4.
..........
....c...6.
.......x..
.7..b....O
.P..a.....
...xBx...."""


def make_map(n, text, pattern):
    rows = text.strip().split('\n')
    assert len(rows) == 13 and all(len(r) == 10 for r in rows), n
    tut = n == 100
    need = {'P': 1, 'B': 1, 'O': 1, 'L': 1, 'E': 0 if tut else 5}
    for ch, k in need.items():
        assert sum(r.count(ch) for r in rows) == k, (n, ch)
    reach(rows, n)
    cells, tiles, recs, nbox = [], [], [], 0
    for r, row in enumerate(rows):
        for c, ch in enumerate(row):
            code = {'#': 6, 'E': 5, 'P': 4, 'O': 3}.get(ch, 0)
            if ch.isdigit():
                code = 20 + int(ch)
            elif ch in 'abcd':
                code = 30 + 'abcd'.index(ch)
            x, y = c * 24 + 12, r * 24 + 22
            if ch == 'x':
                code = 100 + nbox
                nbox += 1
                recs.append(record('tank-box.ani', 102, 0, x, y + 2))
            elif ch == 'B':
                recs.append(record('tank-base.ani', 105, pattern, x, y))
            elif ch == 'L':
                recs.append(record('tank-landmark.ani', 103, 1, x, y))
            cells.append(code)
            tiles.append(-2 if ch == '#' else 1 + 2 * ((r + c) % 2))
    d = U('map%d' % n) + S(0, 0) + S(2)                   # name, two skipped shorts, 2 layers
    d += S(nbox, 10, 13) + S(*cells)                      # spawn grid: box count, cols, rows
    d += B(1) + I(0) + U('tiles.png') + B(24, 24) + S(10, 13) + B(*tiles)
    d += B(3) + I(0) + S(len(recs)) + b''.join(nm + S(i) + r for i, (nm, r) in enumerate(recs))
    write('mapData/%d.M' % n, d)


def record(name, typ, state, x, y):
    """One BattleManager record, as (name, the rest); make_map puts the sprite id between."""
    r = B(typ, state) + S(0, x, y) + B(0, 0) + I(0) + B(0, 0, 0, 0) + S(0, 0, 0) + B(0) + U('')
    r += S(0, 0, 0, 0, 0) + B(0, 0) + S(0) + S(0)        # skipData: no groups, no pointers
    return U(name), r


def reach(rows, n):
    """Every open cell must be reachable from P (boxes count as open: they can be shot away)."""
    start = next((r, row.index('P')) for r, row in enumerate(rows) if 'P' in row)
    seen, todo = {start}, [start]
    while todo:
        r, c = todo.pop()
        for rr, cc in ((r + 1, c), (r - 1, c), (r, c + 1), (r, c - 1)):
            if 0 <= rr < 13 and 0 <= cc < 10 and (rr, cc) not in seen and rows[rr][cc] not in '#BL':
                seen.add((rr, cc))
                todo.append((rr, cc))
    assert all((r, c) in seen for r in range(13) for c in range(10) if rows[r][c] not in '#BL'), n


# ---------------------------------------------------------------- systemData tables
def table(name, rows):
    cols = max(len(r) for r in rows)
    write('systemData/' + name, S(len(rows), cols) + b''.join(S(*(list(r) + [0] * (cols - len(r)))) for r in rows))


def strings(name, rows):
    write('systemData/' + name, S(len(rows), len(rows[0])) + b''.join(U(t) for r in rows for t in r))


# roleTankPro: one row per tank type 0-9 (tank select offers types 0, 3 and 6, one per faction).
# col 2 energy cap, 4 attack, 5 defence, 6 speed (px per tick), 7-8 critical hit range,
# 9 critical %, 15 price. The shop bars scale against 300, 300, 240, 10 and 60.
HEROES = [  # cap, atk, def, speed, crit lo, crit hi, crit %, price
    (200, 50, 20, 4, 70, 90, 10, 1000), (230, 60, 30, 5, 85, 110, 12, 5000),
    (260, 70, 40, 6, 100, 130, 15, 12000), (240, 45, 40, 3, 60, 80, 10, 1000),
    (270, 55, 55, 3, 75, 100, 12, 5000), (300, 65, 70, 4, 90, 120, 15, 12000),
    (200, 50, 25, 3, 70, 90, 20, 1000), (230, 60, 35, 4, 85, 110, 25, 5000),
    (260, 70, 45, 4, 100, 130, 30, 12000), (300, 100, 80, 6, 150, 200, 40, 0)]  # type 9: free once unlocked, as the shop texts say

# enemyTanksPro: row = kind (col 1) 0-12; col 2 hp, 3 attack, 4 defence, 5 speed, 6-7 critical
# range, 8 critical %.
ENEMIES = [  # hp, atk, def, speed, crit lo, crit hi, crit %
    (60, 40, 5, 2, 50, 60, 5), (120, 45, 20, 1, 55, 70, 5), (80, 60, 10, 2, 70, 90, 10),
    (90, 35, 10, 3, 45, 55, 10), (100, 50, 15, 2, 60, 80, 10), (90, 70, 10, 1, 80, 100, 10),
    (100, 30, 10, 2, 40, 50, 5), (300, 80, 30, 1, 90, 120, 10), (150, 60, 25, 2, 70, 90, 10),
    (100, 60, 15, 2, 70, 90, 10), (90, 50, 15, 3, 60, 80, 10), (600, 90, 40, 1, 100, 130, 15),
    (800, 100, 50, 1, 110, 150, 15)]
# enemy kinds per chapter for enemyTanksFlash (kinds 7, 8, 11 and 12 are left out, see the report)
POOLS = [[0, 1, 0, 2, 1, 3], [0, 1, 2, 3, 4, 10], [1, 2, 3, 4, 5, 10], [2, 3, 4, 5, 6, 9], [3, 4, 5, 6, 9, 10]]

# skill cards: row index = card id (slotOrder and cardLevels hold row indices, the code switches
# on col 0). col 1 icon, 3 < 0 lasting effect, 7 effect.dat row of the hero's minion, 10 price.
CARDS = {  # id: (name, description, lasting, minion, price); prices as in BattleScreen.messages
    0: ('大炮弹', '特大炮弹，威力巨大，横扫一切普通敌人', 0, 0, 46),
    1: ('冷冻弹', '打击敌人的同时将其冷冻', 0, 0, 26),
    4: ('减速药丸', '打击敌人的同时减缓其移动速度', 0, 0, 20),
    13: ('空中支援', '呼叫空中支援，消灭当前屏幕内所有敌人', -1, 0, 400),
    14: ('定时器', '所有敌人定身一段时间', -1, 0, 200),
    17: ('僚机', '召唤僚机护卫主战坦克', -1, 1, 150),
    18: ('加速', '短时间内提高移动速度', -1, 2, 150),
    19: ('能量护盾', '大幅抵消伤害', -1, 3, 100),
    20: ('超人斗篷', '短暂无敌状态', -1, 4, 200),
    21: ('机能修复', '恢复主战坦克生命', -1, 5, 200),
    22: ('完全修复', '大量恢复主战坦克生命', -1, 6, 300),
}
PASSIVE = [  # ids 33-46, the 14 shop cards (icon = id - 33)
    ('狂暴芯片', '暴击伤害+15%，防御-50'), ('暴击芯片', '暴击伤害+15%，生命-10%'),
    ('精准芯片', '暴击伤害+5%，生命-10'), ('幸运芯片', '暴击率+1%'), ('强击芯片', '暴击伤害+15%'),
    ('生命芯片', '生命+10%'), ('攻击芯片', '攻击+10%'), ('防御芯片', '防御+10%'),
    ('稳固芯片', '防御+15%，暴击率-5%'), ('突击芯片', '攻击+10%，生命-10%'),
    ('坚韧芯片', '生命+20%，攻击-20%'), ('厚甲芯片', '生命+20%，攻击-10%'),
    ('铁壁芯片', '防御+20%'), ('活力芯片', '生命+20%')]
PASSIVE_PRICES = [1500, 1200, 800, 1000, 1500, 1000, 1200, 1000, 1500, 1200, 2000, 2000, 2500, 3000]

# missionInfo: id and text; missions not listed go straight to the prepare screen
MISSIONS = [
    (0, '第一章 第1关：敌人的侦察小队正在接近基地。消灭全部敌人，然后从传送门离开战场。'),
    (18, '第二章：敌军的装甲部队出现了，注意保护基地和名胜建筑。'),
    (36, '第三章：导弹坦克与迫击炮车来袭，不要站在原地不动。'),
    (54, '第四章：布雷车会在路上埋设地雷，小心前进。'),
    (72, '第五章：最后的决战！守住基地，击退全部敌军。'),
    (89, '最终关：消灭所有敌人，拯救地球！')]


def make_tables():
    table('roleTankPro.dat', [[t, 0, h[0], 0, h[1], h[2], h[3], h[4], h[5], h[6], 0, 0, 0, 0, 0, h[7]]
                              for t, h in enumerate(HEROES)])
    table('enemyTanksPro.dat', [[k, k] + list(e) for k, e in enumerate(ENEMIES)])
    flash = []
    for m in range(90):
        pool = POOLS[m // 18]
        flash.append([m] + [pool[(i + m) % len(pool)] for i in range(5)] + [1 + (m % 18) // 6])
    table('enemyTanksFlash.dat', flash)
    # effect.dat (ShellSprite): col 1 animNames index, 2 action, 3 duration (ticks), 4 speed.
    # 0 the hero's minion (rows 1-6 are its card looks: actions of tank-effect-shell.ani, row 2's
    # speed is the speed-up card's), 7 slow (Tortoise) and 8 freeze on an enemy, 13 shell
    # explosion (build-flame2), 14 lightning (ln); 9-12 are unused.
    eff = [[0, 0, 0, 0, 0]] + [[i, 0, i, 0, 7 if i == 2 else 0] for i in range(1, 7)]
    eff += [[7, 1, 0, 60, 1], [8, 2, 0, 40, 0]] + [[i, 0, 0, 0, 0] for i in range(9, 13)]
    eff += [[13, 5, 0, 0, 0], [14, 6, 0, 0, 0]]
    table('effect.dat', eff)
    pro, names = [], []
    for i in range(47):
        if i in CARDS:
            n, t, lasting, minion, price = CARDS[i]
            pro.append([i, i, 0, lasting, 0, 0, 0, minion, 0, 0, price])
        elif i >= 33:
            n, t = PASSIVE[i - 33]
            pro.append([i, i - 33, 0, 0, 0, 0, 0, 0, 0, 0, PASSIVE_PRICES[i - 33]])
        else:
            n, t = '技能卡', '暂无'
            pro.append([i, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0])
        names.append((n, t))
    table('skillCardsPro.dat', pro)
    strings('skillCardsName.dat', names)
    table('skillCardsShop.dat', [[0] + list(range(33, 47))])
    strings('missionInfo.dat', [(str(i), t) for i, t in MISSIONS])


def midi():
    """Format 0, one track: tempo, then end of track after 384 ticks (one silent 4/4 bar)."""
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x83\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


if __name__ == '__main__':
    make_tables()
    for m in range(90):
        text = CHAPTERS[m // 18]
        if m % 2:   # odd missions use the chapter's layout mirrored left to right
            text = '\n'.join(r[::-1] for r in text.strip().split('\n'))
        make_map(m, text, m % 4)
    make_map(100, TUTORIAL, 0)
    make_anis()
    for n, c in COLOURS.items():
        write('imData/c_%s.png' % n, png(40, 40, c))
    write('imData/tiles.png', png(72, 24, [0x3A5A30FF, 0x8A5030FF, 0x42663AFF]))   # tiles 1, 2, 3
    write('imData/tank-ui-jiantou1.png', png(30, 20, 0xC040E0FF))
    write('imData/net_1.png', png(24, 24, 0x80808080))
    write('imData/net_2.png', png(24, 24, 0x80808080))
    for n, (w, h, c) in UI.items():
        write('ui/%s.png' % n, png(w, h, c))
    write('audio/0.mid', midi())
    for d in sorted(COUNT):
        print('%-22s %d files' % ('src/main/resources/' + d, COUNT[d]))
