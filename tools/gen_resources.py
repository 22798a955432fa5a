#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources (python3, standard library).

Formats are those the readers parse (ResourceLoader, BattleCanvas loaders), all big-endian:
arrays and matrices start with an int total length that counts itself; xml counts are negated;
.znn = cell table + PNG; /pic2/N.png (N < 6) = count, sizes, PNGs; .utf = UTF-8 with CRLF.
Content (rooms 640 x 300, floor x 20-620, y 180-280; doors on the left/right edge at y 230):
map 14, the prologue: room 1 (start: intro script, master NPC at x 400) -> right door -> room 0
(doors locked until its six enemies are beaten; then the diary page and the right exit to map 0).
Map 0: room 0 hub, NPCs master 120, weapon rack 220, shop 320, quests 420, reputation 520 (y 200),
a weapon for sale at 580,260; left door -> room 1 (fight room) -> left door -> map 1: the
tournament hall (NPCs: tournament 320, quests 100) -> left door -> room 1, the full-game offer (script cmd 41). Enemy kinds 1 and 2 (xml 1, 2; sheets 2, 3) spawn in fight rooms.
Run: python3 tools/gen_resources.py
"""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def put(path, data):
    path = os.path.join(ROOT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data if isinstance(data, bytes) else '\r\n'.join(data).encode('utf-8'))


def be(fmt, *v):
    return struct.pack('>' + fmt, *v)


def seq(f, vals):
    return b''.join(be(f, v) for v in vals)


def sized(body):  # int total length (counting these 4 bytes), then the body
    return be('i', len(body) + 4) + body


def arr(vals, f='h'):
    return sized(be('i', len(vals)) + seq(f, vals))


def mat(rows, f='h'):
    return sized(be('i', len(rows)) + b''.join(be('b', len(r)) + seq(f, r) for r in rows))


def utf(s):
    b = s.encode('utf-8')
    return be('H', len(b)) + b


def colour(i):  # a spread of distinct opaque colours
    return ((i * 97 + 60) % 200 + 40, (i * 57 + 120) % 200 + 40, (i * 151 + 30) % 200 + 40)


def png(w, h, rects):  # RGBA, transparent except the solid rectangles (x, y, w, h, rgb)
    px = [bytearray(4 * w) for _ in range(h)]
    for x, y, rw, rh, c in rects:
        for row in px[y:y + rh]:
            row[4 * x:4 * (x + rw)] = bytes((c[0], c[1], c[2], 255)) * rw
    raw = b''.join(b'\0' + bytes(r) for r in px)

    def chunk(t, d):
        return be('I', len(d)) + t + d + be('I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', be('IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def solid(w, h, c):
    return png(w, h, [(0, 0, w, h, c)])


def znn(cells):  # cells: (w, h, rgb); shelf-packed into one PNG
    x = y = rh = 0
    table, rects = [], []
    for w, h, c in cells:
        if x + w > 256:
            x, y, rh = 0, y + rh, 0
        table.append((x, y, w, h))
        rects.append((x, y, w, h, c))
        x, rh = x + w, max(rh, h)
    img = png(256, y + rh, rects)
    return be('i', len(cells)) + b''.join(seq('h', t) for t in table) + be('i', len(img)) + img


def sheet(first=(), size=(16, 16), n=128, base=0):
    cells = list(first)
    return znn(cells + [(size[0], size[1], colour(base + i)) for i in range(len(cells), n)])


def imageset(pngs):
    return be('i', len(pngs)) + seq('i', [len(p) for p in pngs]) + b''.join(pngs)


def xml(frames, actions):
    """frames: (parts, attack box, hurt box), part = (sheet, cell, dx, dy); actions: step lists."""
    t3, t4, t5, t6 = [], [0], [], [0]
    for parts, _, _ in frames:
        for s, c, dx, dy in parts:
            t3 += [s, c, dx, dy, 0]
        t4.append(len(t3))
    for steps in actions:
        for st in steps:
            t5 += st
        t6.append(len(t5) // 4)
    boxes = lambda k: b''.join(seq('b', f[k] or (0, 0, 0, 0)) for f in frames)
    return (be('h', -len(frames)) + boxes(1) + be('h', -len(frames)) + boxes(2)
            + be('h', -(len(t3) // 5)) + seq('h', t3) + be('h', -len(t4)) + seq('h', t4)
            + be('h', -(len(t5) // 4)) + seq('h', t5) + be('h', -len(t6)) + seq('h', t6))


# ---- actors: one humanoid layout for the player (xml 0), enemies (1, 2) and NPCs (28) ----
HURT, LOW = (-10, -12, 10, 4), (-22, -12, 22, 4)  # a band at the feet: the AI aligns on it
ATK_A, ATK_C, TALK = (4, -16, 34, 8), (4, -18, 40, 10), (-30, -40, 30, 20)


def actor_cells(c):  # body, fist, hurt body, lying, motorcycle, big fist
    return [(24, 48, c), (16, 8, (224, 32, 32)), (24, 48, (240, 240, 240)),
            (48, 14, tuple(v // 2 for v in c)), (56, 28, (128, 128, 128)), (24, 12, (255, 160, 0))]


def humanoid(s):
    f = [([(s, 0, -12, -48)], None, HURT), ([(s, 0, -12, -46)], None, HURT),
         ([(s, 0, -12, -48), (s, 1, 10, -34)], ATK_A, HURT), ([(s, 0, -12, -48), (s, 1, 10, -44)], ATK_A, HURT),
         ([(s, 0, -12, -48), (s, 5, 10, -38)], ATK_C, HURT), ([(s, 2, -12, -48)], None, HURT),
         ([(s, 3, -24, -14)], None, LOW), ([(s, 0, -12, -40)], None, HURT),
         ([(s, 4, -28, -28)], None, HURT), ([(s, 4, -28, -28), (s, 1, 28, -20)], (24, -16, 50, 8), HURT),
         ([(s, 3, -24, -14)], None, None)]  # 10 dead: no box, so no hit cuts the death short
    a = [[(0, 1, 0, 0)],                                  # 0 idle (1 tick: a finished dying shows at once)
         [(1, 3, 0, 0), (0, 3, 0, 0)],                    # 1 walk
         [(7, 4, 0, 0), (7, 4, 0, 0)],                    # 2 pick up
         [(0, 6, 0, 0)],                                  # 3 spare
         [(10, 30, 0, 0)],                                # 4 death
         [(5, 3, -3, 0), (5, 2, 0, 0)],                   # 5 hurt
         [(5, 2, -4, 0), (6, 16, 0, 0), (7, 3, 0, 0)],    # 6 knocked down
         [(0, 1, 0, 0), (2, 2, 2, 0), (0, 3, 0, 0)],      # 7 attack A
         [(0, 1, 0, 0), (3, 2, 2, 0), (0, 3, 0, 0)],      # 8 attack B
         [(7, 2, 0, 0), (4, 3, 3, 0), (0, 3, 0, 0)],      # 9 attack C
         [(4, 2, 4, 0), (0, 1, 0, 0), (4, 2, 4, 0), (0, 1, 0, 0), (4, 3, 4, 0), (0, 2, 0, 0)],  # 10 special
         [(4, 2, 6, 0), (4, 2, 6, 0), (4, 2, 6, 0), (0, 2, 0, 0)],  # 11 fly attack
         [(8, 1, 0, 0)], [(8, 1, 0, 0)], [(9, 3, 6, 0), (8, 3, 0, 0)],  # 12-14 motorcycle (1 tick: off at once)
         [(6, 10, 0, 0)],                                 # 15 lying
         [(0, 4, 0, 0), (2, 2, 2, 0), (0, 4, 0, 0)],      # 16 enemy attack
         [(7, 4, 0, 0), (4, 3, 3, 0), (0, 4, 0, 0)],      # 17 enemy attack 2
         [(5, 1, -3, 0)]]                                 # 18 player hit (1 tick, so a dead player's turn ends)
    return xml(f, a)


def npcs():  # xml 28: form f draws sheet 13 cell f; the "attack" box is the talk zone
    f, a = [], []
    for k in range(16):
        f += [([(13, k, -12, -48)], TALK, HURT), ([(13, k, -12, -46)], TALK, HURT)]
        a += [[(2 * k, 8, 0, 0), (2 * k + 1, 8, 0, 0)], [(2 * k + 1, 3, 0, 0), (2 * k, 3, 0, 0)]]
    return xml(f, a)


def icons(s, w, h, box):  # xml 31/32/33: segment i shows cell i of sheet s, looping
    return xml([([(s, i, -w // 2, -h - 4)], None, box) for i in range(32)], [[(i, 10, 0, 0)] for i in range(32)])


def effects():  # xml 30: 0-3 sparks, 4-7 projectiles (attack box, 8 px per tick), 8 flash, 9-15 sparks
    f = [([(20, i, -7, -42)], None, None) for i in range(4)]
    f += [([(20, 4, -10, -30)], (-10, -14, 10, 6), None), ([(20, 5, -12, -44)], None, None)]
    a = [[(i % 4, 3, 0, 0)] for i in range(4)] + [[(4, 8, 8, 0)]] * 4 + [[(5, 3, 0, 0)]]
    return xml(f, a + [[(i % 4, 3, 0, 0)] for i in range(9, 16)])


# player action (0-28) -> xml-0 segment, per form (7 = motorcycle); -1 falls back to action 0
PLAYER = [0, 1, 2, -1, 4, 18, 18, 18, 18, 18] + [7, 8, 9] * 4 + [7, 10, 11, 9, -1, -1, -1]
BIKE = [12, 13, -1, 12, 4, 18, 18, 18, 18, 18, 14] + [-1] * 18
# enemy action (0-17) -> segment; 2-10 reactions, 9 lying, 11 death, 12-17 attacks
ENEMY = [0, 1, 5, 5, 6, 5, 5, 5, 6, 15, 5, 4, 16, 16, 16, 17, 17, 17]


# ---- maps: rooms are 640 x 300 with the floor x 20-620, y 180-280; doors on the left/right edge ----
def door(side, target, tdoor, reload=(0, 0, 0)):
    return [side, 230, 60, target, tdoor] + list(reload)


def room(sset, doors, npc=(), trig=()):
    layers = [[(sset, 0, 0, 0, 0, 0, 320)], [], [],
              [(sset, 1, 0, 175, 0, 0, 320), (sset, 1, 320, 175, 0, 0, 320)]
              + [(sset, 2, 0 if d[0] == 2 else 628, 180, 0, 0, 12) for d in doors], []]
    return dict(bounds=[0, 0, 640, 300, 20, 620, 180, 280], doors=doors, layers=layers,
                npc=[(f, x, 200, role, name, 0, 0) for f, x, role, name in npc], trig=trig)


NAMES = ['龙飞', '师父', '武器架', '敌人', '商人', '任务人', '声望官', '拳赛主持'] + \
        ['角色%d' % i for i in range(8, 48)]
NAMES[26:28] = ['敌人甲', '敌人乙']


def dialogs(first):  # dialog lines: (name index, face id, text); 44 dialogs (the master uses 38-43)
    return first + [[(1, 1, '师父的话%d。' % i)] for i in range(len(first), 44)]


def mapfile(pairs, rooms, dlg, scripts):
    out = be('h', len(pairs)) + b''.join(seq('h', p) for p in pairs) + be('h', len(rooms))
    for key in ('bounds', 'doors'):
        for r in rooms:
            v = r[key] if key == 'bounds' else sum(r[key], [])
            out += be('h', len(v)) + seq('h', v)
    for g in range(6):
        for r in rooms:
            recs = r['layers'][g] if g < 5 else r['npc']
            out += be('h', len(recs)) + b''.join(seq('h', x) for x in recs)
    out += be('h', len(dlg))
    for d in dlg:
        out += be('h', len(d)) + b''.join(be('h', 3) + seq('b', (n, f, 0)) + utf(t) for n, f, t in d)
    out += be('h', len(rooms))
    for r in rooms:
        out += be('h', len(r['trig']))
        for tid, steps in r['trig']:  # record 0 = id; then [cmd, a, b, c, d, jump]
            recs = [[tid, 0, 0, 0, 0, 0]] + steps
            out += be('h', len(recs)) + b''.join(seq('h', x) for x in recs)
    out += be('h', len(scripts)) + b''.join(be('h', len(s)) + b''.join(seq('h', x) for x in s) for s in scripts)
    weapons = ['空手'] + ['武器%d' % i for i in range(1, 48)]
    return out + be('h', len(NAMES)) + b''.join(map(utf, NAMES)) + be('h', len(weapons)) + b''.join(map(utf, weapons))


def smfile(w, h, rooms, nodes, links):
    t = [sum(rooms, []), sum(nodes, []), sum(links, [])]
    return be('hhhhh', w, h, *map(len, t)) + b''.join(seq('h', x) for x in t)


def if_counter(i, op, v, skip):  # cmd 1 around cmd 2: go on when counters[i] <op> v, else jump
    return [1, 2, i, op, v, skip]


MAPS = {
    14: ([(1, 1)], [  # room 0: locked fight room with the exit; room 1: start room with the master
        room(1, [door(2, 1, 0), door(3, 0, 0)], trig=[
            (0, [if_counter(8, 4, 2, 4), [19, 11, 5, 1, 0, 3], [20, 49, 0, 0, 0, 4]]),
            (3000, [if_counter(8, 4, 2, 3), [4, 1, 0, 0, 0, 3]])]),
        room(1, [door(3, 0, 0)], npc=[(1, 400, 0, 1)], trig=[
            (0, [if_counter(8, 0, 0, 3), [4, 0, 0, 0, 0, 3]])])],
         dialogs([[(1, 1, '年轻人，你醒了。'), (0, 0, '这是哪里？'), (1, 1, '先去右边打倒敌人。')],
                  [(1, 1, '做得好！'), (1, 1, '从右边的出口离开吧。')]]),
         [[[0, 7, 100, 230, 0, 0], [1, 10, 400, 0, 0, 0], [2, 3, 0, 0, 0, 0], [3, 13, 0, 0, 0, 0],
           [3, 19, 8, 5, 1, 0]],
          [[0, 19, 11, 5, 0, 0], [0, 19, 8, 5, 2, 0], [1, 3, 1, 0, 0, 0], [2, 20, 50, 0, 0, 0],
           [3, 27, 3, 0, 0, 0]]],
         smfile(320, 240, [[195, 100, 0, 0, 0], [100, 100, 4, 0, 0]], [[100, 55, 14, 0, 0, 0]],
                [[2, 165, 112]]), [1, 0]),
    0: ([(2, 1)], [  # room 0: hub with five NPCs (slots 0-4); room 1: fight room with the door to map 1
        room(2, [door(2, 1, 0)], npc=[(1, 120, 0, 1), (2, 220, 1, 2), (3, 320, 4, 4), (4, 420, 5, 5),
                                      (5, 520, 6, 6)], trig=[
            (0, [[42, 2, 580, 260, 0, 2], if_counter(1, 0, 0, 5), [19, 1, 5, 1, 0, 4],
                 [4, 0, 0, 0, 0, 6], [4, 1, 0, 0, 0, 6]])]),
        room(2, [door(3, 0, 0), door(2, 1, 1, (1, 0, 0))])],
        dialogs([[(1, 1, '这里是城区。'), (0, 0, '都是些什么人？'), (1, 1, '武器架、商人和任务人。')]]),
        [[[0, 10, 420, 0, 0, 0], [1, 3, 0, 0, 0, 0], [2, 13, 0, 0, 0, 0]], []],
        smfile(320, 240, [[195, 100, 1, 2, 6], [100, 100, 0, 0, 0]], [[100, 55, 0, 0, 0, 0]],
               [[2, 165, 112]]), [0, 1]),
    1: ([(3, 1)], [  # room 0: tournament hall, quest giver; room 1: the full-game offer (cmd 41, page 0) on entry
        room(3, [door(3, 0, 0, (0, 1, 1)), door(2, 1, 0)], npc=[(6, 320, 8, 7), (4, 100, 5, 5)]),
        room(3, [door(3, 0, 1)], trig=[
            (0, [if_counter(8, 4, 3, 3), [41, 0, 0, 0, 0, 3]]),
            (3000, [if_counter(8, 4, 3, 5), [19, 11, 5, 0, 0, 3], [19, 8, 5, 3, 0, 4], [20, 50, 0, 0, 0, 5]])])],
        dialogs([]),  # scripts 10: bought, a locked fight; 24/25: declined, back to the hall (25 then ends at the title)
        [[]] * 10 + [[[0, 19, 11, 5, 1, 0], [0, 15, 1, 0, 400, 230], [0, 15, 2, 0, 480, 230], [0, 20, 49, 0, 0, 0]]]
        + [[]] * 13 + [[[0, 35, 0, 1, 0, 0]]] * 2,
        smfile(320, 240, [[150, 100, 5, 0, 0], [100, 100, 0, 0, 0]], [[100, 55, 1, 0, 0, 0]], []), [0]),
}

TIPS = {0: '更换武器成功', 1: '尚未拥有该武器', 3: '元气不足', 4: '开启条件不足', 5: '已经开启',
        6: '声望不足', 7: '金钱不足', 8: '购买成功', 19: '体力不足', 20: '游戏已保存', 21: '获得新武器',
        22: '武器性能提升', 29: '接受任务', 30: '已有任务在身', 31: '任务进行中', 32: '放弃任务',
        35: '声望提升', 36: '声望已满', 37: '完成任务', 38: '没有存档', 39: '尚未开启', 40: '不能使用',
        49: '消灭所有敌人', 50: '出口已打开', 51: '任务失败', 52: '任务目标达成', 53: '序章中无法使用',
        54: '请先完成上一级别', 66: '生命已满', 67: '体力已满', 68: '已达上限'}


def main():
    # images: splash, menu, about, promo pages, faces
    for p, w, h in [('push/qq', 160, 80), ('pic/logo', 160, 80), ('pic2/240', 80, 40), ('pic/100', 100, 30),
                    ('push/qqm', 100, 20), ('push/this1', 40, 20), ('push/this2', 40, 20),
                    ('push/loading', 110, 10), ('push/left', 10, 15), ('push/right', 10, 15)] + \
            [('push/%d' % n, 40, 15) for n in (11, 21, 31, 12, 22, 32)] + \
            [('push/game%d' % n, 120, 80) for n in (1, 2, 3)] + [('face/%d' % n, 48, 64) for n in (0, 1, 2, 6)]:
        put(p + '.png', solid(w, h, colour(len(p) * 7 + w)))
    put('pic2/0.png', imageset([solid(320, 240, (20, 30, 60))] + [solid(64, 32, colour(i)) for i in range(1, 13)]))
    for s in (1, 2, 3):  # area backgrounds: sky, floor strip, door marker
        put('pic2/%d.png' % s, imageset([solid(320, 240, colour(40 + s)), solid(320, 110, colour(50 + s)),
                                          solid(12, 100, (255, 220, 0))]))
    # .znn sheets: actors 0 (player), 2/3 (enemy kinds 1/2), 13 (NPC forms), HUD and icon sheets
    put('pic/0.znn', sheet(actor_cells((40, 90, 230))))
    put('pic/2.znn', sheet(actor_cells((200, 40, 40))))
    put('pic/3.znn', sheet(actor_cells((40, 170, 60))))
    put('pic/13.znn', sheet([(24, 48, colour(90 + i)) for i in range(16)]))
    put('pic/20.znn', sheet([(14, 14, (255, 255, 120))] * 4 + [(20, 8, (255, 80, 0)), (24, 24, (255, 255, 255))]))
    put('pic/72.znn', sheet([(8, 10, colour(i)) for i in range(30)], (12, 12)))
    put('pic/24.znn', sheet(size=(20, 12), base=7))
    put('pic/23.znn', sheet(size=(12, 12), base=3))
    for s in (1, 19, 21, 22, 25, 70, 71, 73, 74, 75, 76):
        put('pic/%d.znn' % s, sheet(base=s))
    # animation sets
    for i, s in ((0, 0), (1, 2), (2, 3)):
        put('xml/%d.data' % i, humanoid(s))
    put('xml/28.data', npcs())
    put('xml/30.data', effects())
    put('xml/31.data', icons(24, 20, 12, (-14, -16, 14, 4)))
    put('xml/32.data', icons(19, 16, 16, (-12, -20, 12, 4)))
    put('xml/33.data', icons(21, 16, 16, (-12, -20, 12, 4)))
    # maps, map views, guide arrows (door index per chapter x room, stride = mapRoomCounts[map])
    stride = [4, 2, 6, 5, 1, 6, 7, 1, 8, 8, 1, 6, 1, 6, 8]
    for m, (pairs, rooms, dlg, scripts, sm, guide) in MAPS.items():
        put('map/%d.data' % m, mapfile(pairs, rooms, dlg, scripts))
        put('map/sm%d.data' % m, sm)
        put('data/pointer%d.data' % m, arr(((guide + [-1] * 8)[:stride[m]]) * 8, 'b'))
        put('data/BuyInfo%d.data' % m, arr([0, 0, -1, 0, 20, 0, 1, 3, 0, -1, 0, 20, 0, 1, 15, 0, -1, 0, 100, 0, 0,
                                             103, 0, -1, 0, 60, 0, 0, 6, 0, 29, 100, 80, 1, 0]))
    # load lists (res rows 0-14 by map, 15 prologue start, 16/17 map 0 by chapter); no startup codes
    common = [204, 205, 101, 102, 2, 3, 401]
    put('data/res.data', mat([common + [406] if r == 1 else common for r in range(18)]))
    put('data/EnemyList.data', mat([[] if m == 1 else [1, 2] for m in range(15)], 'b'))
    for c in (0, 5):
        put('data/lv%d.data' % c, mat([[0, 1]] * 15, 'b'))
    put('data/eValue.data', mat([[r % 2 * 3] * 3 + [50, 14, 30, 0, 20, 3, 10, 10, 8, 104] for r in range(32)], 'b'))
    put('data/TollInfo.data', arr([10] * 105))
    # actions
    put('data/oneal_act.data', arr(PLAYER * 7 + BIKE))
    put('data/enemy_act.data', arr(ENEMY * 32, 'b'))
    put('data/enemy_syl.data', mat([[0, 0]] * 31, 'b'))
    put('data/enemy_ned.data', arr([3] * 62, 'b'))
    put('data/npc_act.data', arr(sum([[2 * f, 2 * f + 1, 2 * f, 2 * f] for f in range(16)], []), 'b'))
    put('data/eff_act.data', arr(sum([[0, 5 if t in (4, 5) else 10, t % 2, 1, 4 + t % 4, -2] for t in range(10)], []), 'b'))
    put('data/ai_actor.data', arr([0, 1, 1, 1, 1, 1, 1, 2, 1, 1, 2] * 32, 'b'))
    put('data/ai_count.data', arr([10, 25, 12, 15, 15] * 32, 'b'))
    put('data/act_range.data', mat([[28, 16, 40, 1, 50, 16, 30, 0]] * 32))
    put('data/be_act.data', arr([5, 5, 5, 6, 6, 6] * 32, 'b'))
    # weapons (28): stats, sheets (none), combo, reactions, specials
    put('data/we_value.data', arr(sum([[10 + 2 * w, w % 5, 15, 1, 3, 30 + 2 * w, 150, 10, w % 6] for w in range(28)], [])))
    put('data/we_info.data', arr([0] * 196, 'b'))
    put('data/we_act.data', mat([[10, 11, 12]] * 28, 'b'))
    put('data/we_resp.data', mat([[10, 11, 15, 10, 10, 10, 10, 10]] * 28, 'b'))
    put('data/we_band.data', mat([[23, 12]] * 28, 'b'))
    put('data/oneal_resp.data', arr([14] * 448, 'b'))
    # skill trees 0-6: two nodes each (root, then one that needs it); 15 shorts per node
    for k in range(7):
        put('data/skill%d.data' % k, arr([2 * k, 4 * k, 4 * k + 1, k % 5, 80, 100, 1, 2, 50, -1, -1, -1, -1, -1, 1,
                                          2 * k + 1, 4 * k + 2, 4 * k + 3, k % 5, 160, 100, 2, 2, 100, 0, -1, -1, -1, 0, -1]))
    # quests (21 shorts): 0 collect one potion (hub NPC slot 3), 1 go to map 1 room 0,
    # 2/3 kill two 敌人甲/敌人乙 (species 26/27, no time limit; hall NPC slot 1: two, as accepting an NPC's
    # last quest leaves state 26 drawing an empty list, whose drawTaskList reads entry -1)
    put('data/MissInfo.data', arr([0, 0, 3, 0, 0, 3, 0, 0, 1, 0, -1, 100, 50, 29, 10, -1, 1, 0, 0, -1, -1,
                                   0, 0, 3, 0, 0, 3, 3, 1, 0, 5, -1, 200, 0, 29, -1, 3, 1, 1, 0, -1, -1,
                                   1, 0, 1, 1, 0, 1, 1, 26, 2, -1, -1, 100, 50, 29, -1, -1, 1, 0, 1, -1, -1,
                                   1, 0, 1, 1, 0, 1, 1, 27, 2, -1, -1, 100, 50, 29, -1, -1, 1, 0, 1, -1, -1]))
    # achievements (5 shorts): own a weapon (money), learn a skill (item 1), finish a quest (weapon 5)
    put('data/PoInfo.data', arr([4, 1, 0, 100, -1, 5, 1, 0, -1, 1, 1, 1, 0, -1, 105]))
    # tournament: level texts, fees /100, weapon per event; rewards; waves (kind, x, y, eValue row); loads
    put('data/boxingInfo.data', arr([0, 1, 2, 3, 1, 2, 3, 4] + [e for e in range(5) for _ in range(4)], 'b'))
    put('data/boxingAward.data', arr(sum([[103, 0] if e == 4 else [0, 100 * (lv + 1)]
                                         for lv in range(4) for e in range(5)], [])))
    for lv in range(4):
        put('data/boxingBingLv%d.data' % lv, mat([[1 + r % 2, 400, 240, r % 2] for r in range(25)]))
        put('data/boxingResLv%d.data' % lv, mat([[303, 101, 102, 2, 3]] * 25))
    # texts (CRLF, no trailing newline, no empty line)
    put('data/clew.utf', ['提示：5键攻击', '提示：0键打开地图', '提示：右软键打开菜单'])
    put('data/tips.utf', [TIPS.get(i, '提示%d' % i) for i in range(70)])
    put('data/WeaponStr.utf', ['武器%d的说明' % i for i in range(28)])
    put('data/EventStr.utf', ['剧情%d：打倒敌人，继续前进。' % i for i in range(8)])
    put('data/SkillContent.utf', [('气孔%d' if i % 2 == 0 else '气孔%d的效果') % (i // 2) for i in range(28)])
    put('data/MissName.utf', ['收集药品', '前往街心公园', '清理街头', '再清街头'])
    put('data/MissStr.utf', ['带一瓶小回复药来。', '去街心公园看看。', '打倒两个敌人甲。', '打倒两个敌人乙。',
                             '小回复药1瓶', '到达街心公园', '敌人甲2个', '敌人乙2个'])
    put('data/PoStr.utf', ['武器收藏', '初学气孔', '热心人', '拥有1把武器', '开启1个气孔', '完成1个任务'])
    put('data/boxingStr.utf', ['新人级的比赛', '专家级的比赛', '噩梦级的比赛', '地狱级的比赛'])
    # music: a type-0 Standard MIDI File, four notes; track 0 (menus) and each map's track, the last
    # positive id among the map's load pairs (load code 205 makes it the track to play)
    ev = be('BBBB', 0, 0xff, 0x51, 3) + b'\x07\xa1\x20' + be('BBB', 0, 0xc0, 0)
    for n in (60, 64, 67, 72):
        ev += be('BBBB', 0, 0x90, n, 100) + be('BBBBB', 0x81, 0x40, 0x80, n, 0)
    ev += be('BBBB', 0, 0xff, 0x2f, 0)
    for t in {0} | {[i for i, k in m[0] if i > 0][-1] for m in MAPS.values()}:
        put('mid/%d.mid' % t, b'MThd' + be('IHHH', 6, 0, 1, 96) + b'MTrk' + be('I', len(ev)) + ev)


if __name__ == '__main__':
    main()
