#!/usr/bin/env python3
# Writes the placeholder data, art and sound the game loads into src/main/resources.
# Run from the repository root:  python3 tools/make_data.py   (Python 3, standard library only)
# Tables use DataTables' binary layout: a header of int32 section offsets; a global section holds
# its array at its offset, a per-scene section holds u8 count C, C present flags, C int32 offsets
# (relative to the end of that offset list), then each scene's array. Arrays are nested, each
# level led by its length (u8, or s16 where the reader says so), values big-endian.
import math, os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
PAGES = 26                      # scene ids 0..25
NS, ND, NF = 64, 64, 8          # sprite stages/sets, actions per stage, frames per action
ATTACKS = (8, 9, 10, 11, 12, 13, 21, 22, 42, 43, 44, 52, 53)   # actions that carry an attack box


def put(path, data):
    path = os.path.join(ROOT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def arr(v, spec):
    """spec: one length code per level (B = u8, H = s16) and then the element code (b, h, i)."""
    if len(spec) == 1:
        return struct.pack('>' + spec, v)
    return struct.pack('>' + spec[0], len(v)) + b''.join(arr(e, spec[1:]) for e in v)


def scenes(rows, spec):
    """rows: one array (or None) per scene id."""
    blobs = [arr(r, spec) if r is not None else b'' for r in rows]
    offs, pos = [], 0
    for b in blobs:
        offs.append(pos)
        pos += len(b)
    return (bytes([len(rows)]) + bytes(1 if r is not None else 0 for r in rows)
            + b''.join(struct.pack('>i', o) for o in offs) + b''.join(blobs))


def table_file(path, count, sections, empty=b'\0'):
    """sections: {index: bytes}; an unlisted section points at empty (default: an empty global array)."""
    body, offs = empty, [0] * count
    for i, b in sorted(sections.items()):
        offs[i] = len(body)
        body += b
    head = 4 * count
    put(path, b''.join(struct.pack('>i', o + head) for o in offs) + body)


def png(path, w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\0' + bytes(w) for _ in range(h))        # palette index 0 everywhere
    put(path + '.png', b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
        + chunk(b'PLTE', bytes.fromhex(rgb)) + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def midi(path):     # one track: one bar of silence, then end of track
    trk = b'\x83\x00\xff\x2f\x00'
    put(path, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(trk)) + trk)


# ---------------------------------------------------------------- sprite tables (global)
W, H = 24, 48                  # every sprite frame: one 24x48 cell drawn with its feet at y
seq = [[list(range(NF))] * (ND - 1) + [[0, 1, 2, 7, 4, 5, 6, 7]]] * NS   # frameSeq[stage][action] = frame ids; 63: shot (frame 7 at index 3)
seq[0] = seq[0][:13] + [list(range(NF)) * 10] + seq[0][14:53] + [list(range(NF)) * 3] + seq[0][54:]   # special 13 shoots
                                                               # at frames 21..70; the special 53 outlasts the pet's swoop,
seq[12] = seq[12][:11] + [list(range(NF)) * 2] + seq[12][12:]  # Effect2 12/11, which shows the pet again at frame 14
seq[22] = [list(range(NF)) * 5] + seq[22][1:]                  # and starts its attack, Effect2 22/0: shots at frames 10..35
seq[5] = [list(range(NF)) * 4 if d in (1, 6, 9) else list(range(22)) + [23] + list(range(7)) if d == 15 else seq[5][d]
          for d in range(ND)]                          # kind 19 (quest bosses): dash to frame 25, 6 and 15 at frame 22
parts = [[[1 if s in (1, 2, 3, 4, 5, 7, 8, 9, 10) else 0, 1, -W // 2, -H]] * (24 if s == 5 else NF) for s in range(NS)]  # [stage][frame] = {image, rect, dx, dy}
rects = [[[0, 0, W, H]]] * NS                             # frames[stage][rect-1] = {sx, sy, w, h}
flat_rects = [[0, 0, W, H]] * NS                          # otherShortA/B[stage][4*(rect-1)+i]
box_off = [[-10, -40] * ND] * NS                          # body box x, y offset per action
box_size = [[20, 40] * ND] * NS                           # body box w, h per action
# player (and lift) set 0: under 39 high, as PlayerActor's foot box (box top + 25..39) must reach below the feet to
# stay on a lift; the jump (5) box is low, so a fall lands on a lift (foot box within 14 px of its top)
box_size[0] = [20, 36] * 5 + [20, 24] + [20, 36] * (ND - 6)
links = [[0 if d in ATTACKS else -1 for d in range(ND)]] * NS   # attack list per action
link_frames = [[[0] * NF * 10]] * NS                     # attack rect id per frame of list 0
attack_rects = [[[10, -40, 40, 40]]] * NS                # attack rect {dx, dy, w, h}
own_seq = [[63 if (k, d) == (2, 13) else -1 for d in range(ND)] for k in range(NS)]   # action -> sequence (-1 = its own); kind 2 shoots in 13
sin40 = [round(64 * math.cos(k * 9 * math.pi / 180)) for k in range(40)]
slopes = [[0] * 255, list(range(0, 255))]                 # row 0 flat, row 1 rising 1:1

# ---------------------------------------------------------------- pages (GameState2.currentPage 0..25)
MW, MH, GROUND = 120, 20, 15    # map in 16 px tiles; rows from GROUND down are ground, its top at y 240
NEXT = {0: 2, 2: 4, 3: 4, 4: 12}   # pass point at the right end of a page -> page (else the town); row 0 is also the '*' jump


def spawn(x, y, face):         # entryPoints entry, x < 1024
    return x << 21 | y << 10 | face


def page(p):
    """What page p holds; an empty list is a null (absent) section."""
    d = dict(entryPoints=[spawn(40, 240, 1), spawn(900, 240, 0), spawn(480, 240, 1), spawn(40, 240, 1)],
             passPoints=[[16 * MW - 20, 160, 20, 80, NEXT.get(p, 0), 0]],   # box, target page, entry (entryPoints index)
             routeTable=[[0]] * Q,                                  # per quest: [0] = no boss here
             zones=[[0, 0, 0, 0, 0, -1, -1, 0, 0]],                 # box, tip, page (-1: never), anchor, x, y
             geneTable=[[-1, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0]],    # page -1: never starts a wave
             switchTable=[], positions=[], pickupTable=[], npcTable=[], skillTiles=[],
             objectTable=[], effectTable=[], triggerTable=[], skillTable=[],
             platforms=[[x, 240, 240, 80, 1, 0] for x in range(0, 16 * MW, 240)],   # the floor: flat (slope row 0), top y 240
             bossStats=[], enemyWaves=[], bossMoveScripts=[])
    if p == 0:      # town; Npc row: x, y, action, stage, demo script, facing, kind, box set, layer
        d['npcTable'] = [[120 + 100 * i, 240, 0, 0, 16, 0, kind, 0, 0] for i, kind in enumerate((6, 7, 9, 10, 11, 7, 7))]
    if p == 2:      # first level (world map group 1): pickups, hazards, platforms of each mode, every switch kind
        d['pickupTable'] = [[200, 230, 13], [240, 230, 3], [280, 230, 2], [8, 230, 16]]    # pickups x, y, kind (HP, MP, soul; ticket behind the start)
        d['objectTable'] = [[960, 224, 32, 16, 10]]                        # Hotspot 2: damage box x, y, w, h, amount
        d['effectTable'] = [[1060, 240, 0]]                                # Hotspot 3: x, y, state
        d['platforms'] = [[300, 176, 64, 16, 1, 0], [380, 144, 32, 32, 0, 0]] + d['platforms']   # ledge; 45-degree slope
        # Platform kind 0: state, mode, -, x, y, speed (-1 hidden), reached, -, then radii or x,y waypoints
        # (a jump from under one lands on it): 1 spring (13 -> 14 -> 13), 2 orbit (centre, radii), 3 lift (path up and
        # down), 4 still, 10 transporter (state 46: landing plays 47, it vanishes, comes back), 11 falling trap;
        # 6: a lift held (reached 1) until the organ switch (switch 7) frees it
        d['triggerTable'] = [[13, 1, 0, 420, 200, 0, 0, 0], [0, 2, 0, 500, 210, 2, 0, 0, 20, 20],
                             [0, 3, 0, 580, 200, 2, 0, 0, 580, 200, 580, 150], [0, 4, 0, 660, 200, 0, 0, 0, 660, 200],
                             [46, 10, 0, 740, 200, 0, 0, 0], [0, 11, 0, 820, 200, 0, 0, 0],
                             [0, 3, 0, 1020, 200, 2, 1, 0, 1020, 200, 1020, 150]]
        d['skillTable'] = [[900, 224, 32, 15, 1, 2, 1, 1]]                 # Platform 100: x, y, w, h-1, direction, step, tiles
        d['skillTiles'] = [[900, 224, 916, 224]]                           # its tiles' x, y
        # switch: w, h, target type, kind, first/last target id, start/target state, effect/damage, mode, event/period.
        # Kinds in order: 4 timed hazard, 8 ticket press, 9 button and 10 lever (target type 2: reverse the belt),
        # 12 landing (sub 12), 12 damage, 14 block (after a switch that stays on: the player rides that one), 13 organ
        # (hits until count 4, then frees lift 6), 16 damage, 17 pole, 15 slope (48x48, bottom y 204: the feet slide down
        # it to the floor; last: its slide runs on to the pass point). Switch k starts in state k, at positions[6]'s pair k.
        d['switchTable'] = [[24, 24, 2, 4, 0, 0, 0, 1, 5, 1, 40], [24, 24, 4, 8, 0, 0, 1, 1, 0, 1, 0],
                           [24, 24, 2, 9, 0, 0, 2, 1, 0, 1, 0], [24, 24, 2, 10, 0, 0, 3, 1, 0, 1, 0],
                           [24, 24, 12, 12, 0, 0, 4, 1, 0, 1, 0], [24, 24, 0, 12, 0, 0, 5, 1, 5, 1, 0],
                           [64, 24, 4, 14, 0, 0, 6, 1, 0, 1, 0], [24, 24, 1, 13, 6, 6, 7, 1, 0, 1, 0],
                           [24, 24, 4, 16, 0, 0, 8, 1, 5, 1, 0], [24, 24, 4, 17, 0, 0, 9, 1, 0, 1, 0],
                           [48, 48, 4, 15, 0, 0, 10, 1, 0, 1, 0]]
        d['positions'] = [[]] * 6 + [[v for k in range(11) for v in (1070 + 76 * k, 240 if k < 10 else 204)]]
    if p == 12:     # boss arena (a GameState2.isSpecialState page: boss bar; script end starts the fight script)
        d['routeTable'] = [[0]] + [[0, 0, 0, 0, 0, 12]] * (Q - 1)          # [5] = this page: the boss of quests 1-16
        # switches 0, 1: ledges out of reach; 2 (a quest boss's death activates it): kind 12 sub 14, a door to the town
        d['switchTable'] = [[48, 16, 12, 12, 0, 0, k, 1, 0, 1, 0] for k in (0, 1)] + [[24, 48, 14, 12, 0, 0, 2, 1, 0, 1, 0]]
        d['positions'] = [[]] * 6 + [[100, 20, 300, 20, 1000, 240]]
    if p == 21:     # intro story: eight hidden actors (Boss 2) the intro scripts move
        d['bossStats'] = [[300 + 40 * i, 240, 60, 0, 0, 0, 1900] for i in range(8)]
        d['bossMoveScripts'] = [[[100, 30], [0]]] * 8
    if p == 4:      # a wave (page 2 holds waves back for its story), each quest's boss (Boss 1), two route minions (Boss 2)
        d['geneTable'] = [[4, 320, 0, 40, 320, 0, 0, 1, 0, 17, -1, 0, 0]]  # page, box, -, wave 0, 1 more wave, -, flag 17 (its appear effect activates the wave), no event
        d['enemyWaves'] = [[[2, 240, 40, 0, 0, 0, 250, 450], [1, 240, 40, 0, 2, 0, 250, 450]]]  # place, y, hp, route (= reach box), kind (2 shoots), -, minX, maxX (in the lock)
        d['routeTable'] = [[0]] + [[0, 0, 0, 0, 0, 4]] * (Q - 1)           # [5] = this page (initActors(mode = currentPage)): the boss of the current quest
        d['bossStats'] = [[500, 240, 60, 0, 0, 300, 1900], [560, 240, 60, 0, 2, 300, 1900]]   # x, y, hp, route, kind, minX, maxX
        d['bossMoveScripts'] = [PATROL] * 2
        d['switchTable'], d['positions'] = [[24, 120, 4, 17, 0, 0, 0, 1, 0, 1, 0]], [[]] * 6 + [[150, 240]]   # a pole (ladder) 120 px high at x 150
    return {k: (v or None) for k, v in d.items()}


Q = 17                          # quests
PATROL = [[1, 400], [13], [1, 700], [13]]   # Boss 2 steps: walk to x 400, action 13 (attack; kind 2 shoots), walk to x 700, attack
BOSS_FIGHT = [[3, 500, 4, 0], [100, 30], [1, 200, 8, 0], [3, 760, 4, 0], [100, 30]]   # walk to x 500 (3: action, x, speed, accel), wait, dash (1), walk back
PAGE = [page(p) for p in range(PAGES)]


def P(name, spec):
    return scenes([PAGE[p][name] for p in range(PAGES)], spec)


# ---------------------------------------------------------------- table files (see DataTables' readers)
table_file('/res/SpData', 20, {
    1: P('entryPoints', 'Bi'), 2: P('switchTable', 'BBh'), 3: P('pickupTable', 'BBh'), 4: P('npcTable', 'BBh'),
    5: P('routeTable', 'BBh'), 7: P('skillTiles', 'BBh'), 8: P('passPoints', 'BBh'), 9: P('objectTable', 'BBh'),
    10: P('zones', 'BBh'), 12: P('geneTable', 'BBh'), 13: P('triggerTable', 'BBh'), 14: P('skillTable', 'BBh'),
    16: P('platforms', 'BBh'), 18: P('effectTable', 'BBh'), 19: P('positions', 'BBh')}, scenes([None] * PAGES, ''))
table_file('/res/trackInfor', 3, {0: P('bossStats', 'BBh'), 1: P('enemyWaves', 'BBBh'), 2: P('bossMoveScripts', 'BBBh')})
table_file('/res/CgInfor', 1, {0: arr([[0x808080]] * 10, 'BBi')})              # palette pairs: grey -> grey
# demoScripts[i]: steps {code, args}: 100 wait, 111 3 allows skipping, 114 12 runs demo 12 on the last NPC,
# 117 ends that NPC and starts the player's demo 23, which returns the town to play; >= 0 sets an action
DEMOS = {0: [[111, 3, 0], [100, 100]], 1: [[0], [-9], [100, 20]], 16: [[0], [100, 60]],  # intro; quest 3 story (subtitle text 8); NPC idle
         11: [[100, 30], [114, 12]], 12: [[100, 20], [117]], 23: [[100, 20]],      # first town visit
         18: [[100, 300]]}                          # the intro story's player demo (initActors: 18): 15 s, skippable
table_file('/res/DrawActorData', 8, {
    0: arr(parts, 'BBBh'), 1: arr(parts, 'BBBh'), 2: arr(parts, 'BBBh'), 3: arr(parts, 'BBHh'), 7: arr(parts, 'BBHh'),
    4: arr([[[100, 30], [101, 0], [100, 30], [101, 1]]] * 2 + [BOSS_FIGHT] + [[[100, 30], [101, 0], [100, 30], [101, 1]]] * (Q - 3),
           'BBHh'),                                                        # scriptTable: boss scripts (wait, face; 2 the fight)
    5: arr([DEMOS.get(i, [[100, 30]]) for i in range(40)], 'BBHh')})
table_file('/res/DrawOtherData', 13, {
    0: arr(rects, 'BHBh'), 1: arr(parts, 'BBBh'), 2: arr(seq, 'BBBh'),
    5: arr(box_off, 'BBb'), 6: arr(links, 'BBb'), 7: arr(link_frames, 'BBBb'), 8: arr(attack_rects, 'BBBh'),
    9: arr(box_size, 'BBb')})
table_file('/res/OtherData', 15, {
    1: arr([[0, 0, 1, 2] if p == 3 else [0, -1] if p in (2, 23) else [0, 0] for p in range(PAGES)], 'BBb'),
    2: arr(sin40, 'Bb'), 4: arr(flat_rects, 'BHh'), 6: arr(slopes, 'BBh'),
    7: arr([{2: [6, 5], 3: [1, 20], 13: [0, 50], 16: [16, 1]}.get(k, [0, 0]) + [0, 0, 0] for k in range(32)], 'BBh'),  # item scripts: (code, amount) + 3 trailers; 2 soul, 3 MP, 13 HP, 16 ticket
    9: arr(own_seq, 'BBb'), 10: arr([[28, 66, 67]] * PAGES, 'BBb'), 12: arr(flat_rects, 'BHh')})
table_file('/res/PersonData', 6, {
    2: arr([[PATROL] * 2 + [[[13]]] + [PATROL] * 4] * 4, 'BBBBh'),   # routes[route][script][step]; script 2 = attack on contact (13: a hit, kind 2 shoots)
    3: arr([[700, 240, 120, 0, 23, 0, 2, 0]] + [[700, 240, 300, 0, 19, 0, 2, 0]] * (Q - 1), 'BBh'),   # stageStatsA: quest boss x, y, hp,
                                                                   # first script, kind (quest 0 asks for 23; 16's 19 ends the game), -, fight script
    4: arr([[160, 240, 100, 1, 0, 21, 0, 1]], 'BBh'),                      # stageStatsB: the intro actor (page 21)
    5: arr([[0] * 64] * 17, 'BHb')})                                        # wave offsets

# ---------------------------------------------------------------- maps: cells 1 air, 2 ground
for p in range(PAGES):
    if p == 3:                                                 # the loader reads no file for the fly page
        continue
    parts4 = (bytes([0, 1]),                                   # collisionMap: tile graphic -> sheet cell (1-based)
              bytes([1, 1]),                                   # tileMap: one two-layer pair
              bytes(2 if r >= GROUND else 1 for r in range(MH) for c in range(MW)),   # collisionData: 1-based cell types
              bytes([0, 1, 1, 0xfe]))                          # colData per type: graphic, collision (1 air, -2 solid)
    put('/res/data/newbig%d.bin' % p, struct.pack('>hh', MW, MH) + b''.join(struct.pack('>i', len(b)) + b for b in parts4))

# ---------------------------------------------------------------- strings
def strings(lst):
    return struct.pack('>h', len(lst)) + b''.join(struct.pack('>H', len(s.encode())) + s.encode() for s in lst)

put('/res/string', strings(['aatext %d' % i for i in range(200)]))   # the canvas's labels: two style letters, then the text
# StringData at DataTables' offsets: texts (quest titles, then descriptions ending in '&'), help, -, tips, credits, -
blob = bytearray(2863)
for off, lst in ((0, ['text %d' % i if i < 17 else 'text %d&' % i for i in range(35)]), (1043, ['help %d' % i for i in range(17)]),
                 (1226, []), (1547, ['tip %d&' % i for i in range(4)]), (2137, ['line %d' % i for i in range(8)]), (2698, [])):
    b = strings(lst)
    blob[off:off + len(b)] = b
put('/res/StringData', bytes(blob))

# ---------------------------------------------------------------- sound
for m in ('music/music.mid', 'sound7.mid', 'sound16.mid'):
    midi('/res/' + m)

# ---------------------------------------------------------------- art: one flat colour per kind, sized as the code cuts it
SPRITE, ENEMY, TILE, PANEL, HUD, BACK, ICON = '30c040', 'd03030', 'a07040', '3050c0', 'e0c020', '203040', 'c040c0'
IMG = {'act/%d' % i: (W, H, ENEMY if i else SPRITE) for i in (0, 1, 2, 3, 4, 23, 25, 26, 27, 29, 32)}
IMG.update({'t%d' % i: (32, 32, TILE) for i in [35, 75, 82, 83, 84] + list(range(111, 122))})
IMG.update({'t66': (203, 29, ICON), 't67': (203, 29, ICON), 't28': (128, 128, TILE), '0': (32, 16, TILE),
            'back/0': (240, 320, BACK), 'back/1': (240, 120, BACK), 'back/2': (372, 196, BACK), 'back/water': (240, 40, BACK),
            'air/0': (60, 60, BACK), 'air/c0': (20, 20, ICON)})
IMG.update({'logo/%d' % i: s for i, s in enumerate([(240, 320, BACK), (240, 40, PANEL), (200, 60, PANEL), (240, 320, BACK)])})
IMG.update({'logonew/logo%d' % i: (120, 40, PANEL) for i in range(8)})
IMG.update({'music/%d' % i: (120, 320, BACK) if i == 0 else (96, 32, PANEL) for i in range(7) if i != 3})
IMG.update({'gm/%d' % i: s for i, s in enumerate([(110, 200, PANEL), (170, 2, ICON), (40, 40, ICON), (170, 20, ICON),
            (200, 60, PANEL), (150, 40, PANEL), (60, 40, PANEL), (48, 128, PANEL), (88, 12, HUD)])})
IMG.update({'dialog%d' % i: (60, 30, PANEL) for i in range(3)})
IMG.update({'tip/0': (200, 200, PANEL)})
IMG.update({'project/%d' % i: (200, 80, PANEL) for i in range(4)})
IMG.update({'menu/%d' % i: (9, 13, ICON) if i == 0 else (60, 30, PANEL) for i in range(8)})
IMG.update({'armLevel/%d' % i: (100, 12, HUD) if i == 8 else (60, 40, PANEL) for i in range(15) if i not in (1, 2, 3, 7, 13)})
IMG.update({'smallgame/%d' % i: s for i, s in enumerate([(168, 32, ICON), (110, 200, PANEL), (140, 32, ICON), (168, 32, ICON),
            (60, 30, PANEL), (120, 40, PANEL), (60, 30, PANEL), (40, 20, ICON)])})
IMG.update({'worldmap/%d' % i: s for i, s in enumerate([(240, 320, BACK), (60, 30, ICON), (120, 36, PANEL), (120, 40, PANEL),
            (60, 30, ICON), (60, 30, ICON), (80, 20, ICON), (60, 30, ICON), (120, 200, PANEL)])})
IMG.update({'worldmap/w%d' % i: (100, 40, PANEL) for i in range(10)})
IMG.update({'pet/%d' % i: (120, 21, ICON) if i == 2 else (100, 30, PANEL) for i in range(14)})
IMG.update({'magicBack/%d' % i: (200, 120, PANEL) if i == 0 else (130, 20, ICON) for i in range(2)})
IMG.update({'head/%d' % i: (60, 60, ICON) for i in range(12) if i not in (8, 9)})
HUDS = {0: (120, 48), 2: (70, 9), 3: (64, 16), 5: (8, 8), 7: (100, 6), 8: (60, 8), 10: (60, 30), 11: (16, 16),
        12: (192, 26), 13: (60, 8), 14: (100, 20), 16: (60, 20), 17: (20, 120), 18: (80, 30), 19: (330, 42), 20: (80, 30),
        21: (180, 25)}
IMG.update({'statusBar/%d' % i: HUDS.get(i, (20, 20)) + (HUD,) for i in range(22) if i != 1})
for name, (w, h, rgb) in IMG.items():
    png('/res/' + name, w, h, rgb)
