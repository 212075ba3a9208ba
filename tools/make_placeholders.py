#!/usr/bin/env python3
"""Writes the placeholder art and sounds under src/main/res.

Every image is one solid shape (a filled rectangle or circle), a few carry a small word drawn
with the 5x7 bitmap font below (buttons, titles, digit strips). Sizes follow how the code
draws, slices and hit-tests each image; see the notes in the table.

Output:
  res/drawable/NAME.png  for the 390 images read by GameHelper.loadRawPng: a 4-byte big-endian
                         length N, then N bytes that are a normal PNG without its first 16 bytes
                         (signature, IHDR length and 'IHDR'). Named .png so aapt stores them
                         uncompressed; aapt must run with --no-crunch.
  res/drawable/NAME.png  plain PNGs for scene0-4, sceneleft0-4 (GameHelper.loadBitmapStream)
                         and icon (BitmapFactory.decodeResource).
  res/raw/NAME.wav       0.1 s of silence (8 kHz, mono, 16 bit).

Run from anywhere: python3 tools/make_placeholders.py
Pure standard library; output is the same on every run.
"""

import colorsys
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res')

# ---------------------------------------------------------------------------------------------
# 5x7 bitmap font
# ---------------------------------------------------------------------------------------------
FONT = {
    'A': '01110 10001 10001 11111 10001 10001 10001',
    'B': '11110 10001 10001 11110 10001 10001 11110',
    'C': '01110 10001 10000 10000 10000 10001 01110',
    'D': '11100 10010 10001 10001 10001 10010 11100',
    'E': '11111 10000 10000 11110 10000 10000 11111',
    'F': '11111 10000 10000 11110 10000 10000 10000',
    'G': '01110 10001 10000 10111 10001 10001 01111',
    'H': '10001 10001 10001 11111 10001 10001 10001',
    'I': '01110 00100 00100 00100 00100 00100 01110',
    'J': '00111 00010 00010 00010 00010 10010 01100',
    'K': '10001 10010 10100 11000 10100 10010 10001',
    'L': '10000 10000 10000 10000 10000 10000 11111',
    'M': '10001 11011 10101 10101 10001 10001 10001',
    'N': '10001 10001 11001 10101 10011 10001 10001',
    'O': '01110 10001 10001 10001 10001 10001 01110',
    'P': '11110 10001 10001 11110 10000 10000 10000',
    'Q': '01110 10001 10001 10001 10101 10010 01101',
    'R': '11110 10001 10001 11110 10100 10010 10001',
    'S': '01111 10000 10000 01110 00001 00001 11110',
    'T': '11111 00100 00100 00100 00100 00100 00100',
    'U': '10001 10001 10001 10001 10001 10001 01110',
    'V': '10001 10001 10001 10001 10001 01010 00100',
    'W': '10001 10001 10001 10101 10101 10101 01010',
    'X': '10001 10001 01010 00100 01010 10001 10001',
    'Y': '10001 10001 10001 01010 00100 00100 00100',
    'Z': '11111 00001 00010 00100 01000 10000 11111',
    '0': '01110 10001 10011 10101 11001 10001 01110',
    '1': '00100 01100 00100 00100 00100 00100 01110',
    '2': '01110 10001 00001 00010 00100 01000 11111',
    '3': '11111 00010 00100 00010 00001 10001 01110',
    '4': '00010 00110 01010 10010 11111 00010 00010',
    '5': '11111 10000 11110 00001 00001 10001 01110',
    '6': '00110 01000 10000 11110 10001 10001 01110',
    '7': '11111 00001 00010 00100 01000 01000 01000',
    '8': '01110 10001 10001 01110 10001 10001 01110',
    '9': '01110 10001 10001 01111 00001 00010 01100',
    '+': '00000 00100 00100 11111 00100 00100 00000',
    '-': '00000 00000 00000 11111 00000 00000 00000',
    ':': '00000 01100 01100 00000 01100 01100 00000',
    '/': '00000 00001 00010 00100 01000 10000 00000',
    '.': '00000 00000 00000 00000 00000 01100 01100',
    ',': '00000 00000 00000 00000 01100 00100 01000',
    '!': '00100 00100 00100 00100 00100 00000 00100',
    '?': '01110 10001 00001 00010 00100 00000 00100',
    '%': '11000 11001 00010 00100 01000 10011 00011',
    ' ': '00000 00000 00000 00000 00000 00000 00000',
}
FONT = {k: [row for row in v.split()] for k, v in FONT.items()}


def text_width(text, scale):
    return (len(text) * 6 - 1) * scale if text else 0


# ---------------------------------------------------------------------------------------------
# Colours
# ---------------------------------------------------------------------------------------------
def hsv(h, s, v):
    r, g, b = colorsys.hsv_to_rgb((h % 360) / 360.0, s, v)
    return (int(r * 255 + 0.5), int(g * 255 + 0.5), int(b * 255 + 0.5))


def rgb(x):
    return ((x >> 16) & 255, (x >> 8) & 255, x & 255)


def name_hue(name):
    return zlib.crc32(name.encode()) % 360


def btn_colour(base, pressed):
    """A button's normal colour is light; its pressed twin is dark and shifted in hue."""
    h = name_hue(base)
    return hsv(h + 35, 0.9, 0.45) if pressed else hsv(h, 0.55, 0.9)


def contrast(col):
    r, g, b = col
    return (0, 0, 0) if (0.299 * r + 0.587 * g + 0.114 * b) > 140 else (255, 255, 255)


# ---------------------------------------------------------------------------------------------
# Image drawing and PNG encoding
# ---------------------------------------------------------------------------------------------
class Image:
    def __init__(self, w, h):
        self.w, self.h = w, h
        self.rows = [bytearray(w * 4) for _ in range(h)]

    def fill_rect(self, x0, y0, x1, y1, rgba):
        px = bytes(rgba)
        x0, x1 = max(0, x0), min(self.w, x1)
        for y in range(max(0, y0), min(self.h, y1)):
            self.rows[y][x0 * 4:x1 * 4] = px * (x1 - x0)

    def fill_ellipse(self, rgba):
        cx, cy = self.w / 2.0, self.h / 2.0
        rx, ry = self.w / 2.0, self.h / 2.0
        for y in range(self.h):
            dy = (y + 0.5 - cy) / ry
            if abs(dy) > 1:
                continue
            half = rx * (1 - dy * dy) ** 0.5
            self.fill_rect(int(round(cx - half)), y, int(round(cx + half)), y + 1, rgba)

    def put(self, x, y, rgba):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.rows[y][x * 4:x * 4 + 4] = bytes(rgba)

    def text(self, x, y, text, scale, rgba):
        for ch in text:
            glyph = FONT.get(ch, FONT['?'])
            for gy, row in enumerate(glyph):
                for gx, bit in enumerate(row):
                    if bit == '1':
                        for sy in range(scale):
                            for sx in range(scale):
                                self.put(x + gx * scale + sx, y + gy * scale + sy, rgba)
            x += 6 * scale

    def png(self):
        raw = b''.join(b'\x00' + bytes(r) for r in self.rows)

        def chunk(kind, data):
            return (struct.pack('>I', len(data)) + kind + data
                    + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff))

        ihdr = struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0)
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', ihdr)
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def draw_label(img, label, fg):
    """Centres label on the image: one line at scale 2 or 1, else words on several lines."""
    if not label:
        return
    for scale in (2, 1):
        if text_width(label, scale) <= img.w - 4 and 7 * scale <= img.h - 2:
            img.text((img.w - text_width(label, scale)) // 2, (img.h - 7 * scale) // 2,
                     label, scale, fg)
            return
    lines = label.split()
    while lines and len(lines) * 9 - 2 > img.h:
        lines.pop()
    top = (img.h - (len(lines) * 9 - 2)) // 2
    for i, line in enumerate(lines):
        while line and text_width(line, 1) > img.w - 2:
            line = line[:-1]
        img.text((img.w - text_width(line, 1)) // 2, top + i * 9, line, 1, fg)


def draw_digits(img, cells, fg):
    """Writes one glyph per square cell; the strips are sliced as width / cell count."""
    c = img.w // len(cells)
    scale = 2 if c >= 14 and img.h >= 16 else 1
    for i, ch in enumerate(cells):
        x = i * c + (c - 5 * scale) // 2
        y = (img.h - 7 * scale) // 2
        img.text(x, y, ch, scale, fg)


# ---------------------------------------------------------------------------------------------
# The table: name -> (width, height, colour, options)
#   colour: (r, g, b) or 0xRRGGBB
#   options: label (a word), shape ('rect' or 'circle'), alpha (0-255), digits (cell glyphs)
# ---------------------------------------------------------------------------------------------
TABLE = {}


def add(name, w, h, colour, label=None, shape='rect', alpha=255, digits=None):
    if isinstance(colour, int):
        colour = rgb(colour)
    assert name not in TABLE, name
    TABLE[name] = dict(w=w, h=h, colour=colour, label=label, shape=shape, alpha=alpha,
                       digits=digits)


def button(name, w, h, label):
    """A NAME / NAME_2 pair of the same size: NAME light, NAME_2 dark (pressed)."""
    add(name, w, h, btn_colour(name, False), label)
    add(name + '_2', w, h, btn_colour(name, True), label)


def bg(name, hue, label=None, w=480, h=320):
    add(name, w, h, hsv(hue, 0.45, 0.35), label)


# --- Full-field backgrounds (480x320, drawn centred or at 0,0) ---
bg('menu_caidan', 210)          # MainMenuScreen
bg('mene_beijing2', 30)         # settings, PartsDialog, AboutScreen
bg('menu_achbeijing', 280)      # AchievementScreen
bg('archivebg', 190)            # ArchiveScreen (top-centred), SettingsScreen state 2, AboutScreen
bg('passbg', 120)               # LoadingScreen, ResultScreen type 2
bg('winbg', 95)                 # ResultScreen win
bg('losebg', 0)                 # ResultScreen lose
bg('ui_kuangjia6', 240)         # ShopScreen, UpgradeScreen
bg('shopbg', 160)               # ShopBuyScreen (centred)
bg('ucoinbg', 55)               # CoinShopScreen (3x2 grid of 160x140 cells)
bg('help_height', 200, 'HELP 1 TILT')   # SettingsScreen help pages (SlidingPanel 480 wide)
bg('help_playing', 230, 'HELP 2 PLAY')
bg('help_weapon', 260, 'HELP 3 WEAPON')
bg('help_game', 290, 'HELP 4 GAME')
# MapSelectScreen/DifficultyScreen: row 0 is (0,0,480,320); the route marks are cut from
# (484,0,14,10) and (481,0,2,44), so the sheet is 498 wide.
add('mapchoose', 498, 320, hsv(100, 0.4, 0.4))
# Battle help overlay: drawn as two 240x320 halves over the battle, so it is see-through.
add('help1', 480, 320, (0, 0, 0), alpha=110)
# GameView border tile: 40 wide, tiled sideways and cut to the top/bottom margins.
add('bian', 40, 480, (40, 40, 40))

# --- Plain PNG scene art (loadBitmapStream) ---
for i, hue in enumerate((200, 150, 40, 20, 260)):
    # sceneleftN: the map's left 1024x1024 background; sceneN: the part sheet, whose layout
    # entries reach 1024x1024 (entry 12 is the 480x1024 right strip at 0,0).
    add('sceneleft%d' % i, 1024, 1024, hsv(hue, 0.35, 0.45))
    add('scene%d' % i, 1024, 1024, hsv(hue + 25, 0.45, 0.55))
add('icon', 48, 48, hsv(120, 0.7, 0.6), 'TD')

# --- Titles and word images ---
add('logo', 240, 120, hsv(210, 0.6, 0.7), 'LOGO')                # splash, centred
add('menu_logo', 300, 80, hsv(45, 0.7, 0.85), 'TITLE')           # main menu, top centre
add('loadingtitle', 160, 30, hsv(45, 0.5, 0.8), 'LOADING')       # LoadingScreen at 4,4
add('word_help', 120, 30, hsv(50, 0.6, 0.85), 'SETTINGS')        # settings title, top centre
add('word_enemy', 160, 36, hsv(0, 0.6, 0.85), 'ENEMIES')         # archive-of-enemies title
add('about', 200, 40, hsv(50, 0.6, 0.85), 'ABOUT')               # AboutScreen title
add('archivehead', 480, 76, hsv(190, 0.5, 0.55), 'SAVES')        # ArchiveScreen at 240,-7
add('parthead', 480, 32, hsv(30, 0.5, 0.6), 'CHOOSE')            # PartsDialog title at 0,-2
add('ui_guanka', 200, 40, hsv(100, 0.5, 0.7), 'STAGES')          # MapSelectScreen title
add('ui_youlose', 240, 60, hsv(0, 0.8, 0.8), 'YOU LOSE')         # LoseScreen at 240,106
# ResultScreen frame drawn at 0,0 after the numbers: kept to a title banner so the stats show.
add('bankuangjia', 240, 60, hsv(95, 0.7, 0.75), 'VICTORY')
add('ui_losekuangjia', 240, 60, hsv(0, 0.7, 0.75), 'DEFEAT')
add('tongguan', 240, 60, hsv(50, 0.8, 0.85), 'ALL CLEAR')
add('rewardword', 40, 18, hsv(45, 0.7, 0.9), 'GOLD')             # GloryInfoScreen rows
add('cancelling', 50, 30, hsv(120, 0.7, 0.6), 'DONE')            # GloryInfoScreen stamp
add('wordnedd', 104, 24, hsv(200, 0.4, 0.8), 'NEED EXP')         # ShopScreen rank tab
# Enemy archive entries: a vertical SlidingPanel 455x190 at 14,76.
for n, word in (('word_solider', 'INFANTRY'), ('word_off', 'OFFICER'), ('word_para', 'PARATROOPER'),
                ('word_eng', 'ENGINEER'), ('word_air', 'AIRSHIP'), ('word_landing', 'LANDING CRAFT'),
                ('word_jeep', 'JEEP'), ('word_armove', 'ARMORED CAR'), ('word_am', 'AMPHIBIAN'),
                ('word_clean', 'BULLDOZER'), ('word_main', 'MAIN TANK')):
    add(n, 455, 80, hsv(name_hue(n), 0.35, 0.75), word)
# Level objective banners, drawn centred at 75,21 in battle.
for n, word in (('ui_killso', 'KILL INFANTRY'), ('ui_killland', 'KILL LANDING'),
                ('ui_killofficer', 'KILL OFFICERS'), ('ui_time', 'HOLD OUT'),
                ('ui_killmech', 'KILL VEHICLES'), ('ui_killen', 'KILL ENGINEERS'),
                ('ui_killair', 'KILL AIRSHIPS'), ('ui_killship', 'KILL SHIP'),
                ('ui_killmain', 'KILL TANKS')):
    add(n, 110, 24, hsv(name_hue(n), 0.6, 0.85), word)
# ShopBuyScreen headers at 0,75 and pictures at 0,108 (0,128 for guns); the pictures are drawn
# over the price numbers, so they stay left of x 60.
for n, word in (('gifthead', 'GIFT PACKS'), ('stagehead', 'ITEMS'), ('gunhead', 'WEAPONS'),
                ('exphead', 'EXP')):
    add(n, 300, 28, hsv(name_hue(n), 0.5, 0.8), word)
for n, word in (('pic_gift', 'GIFT'), ('pic_stage', 'ITEM'), ('pic_gun', 'GUN'), ('pic_exp', 'EXP')):
    add(n, 60, 90 if n == 'pic_gun' else 100, hsv(name_hue(n), 0.5, 0.7), word)

# --- Dialog panels and frames (text colour set by the code noted) ---
add('wordmainbuttom', 300, 160, 0xF0E0B0)       # MenuDialog default; text 0x4E1D03 / 0xD87A00
add('menukuang2', 320, 220, 0xF0E0B0)           # MenuDialog 7/8, LevelInfoScreen; buttons +178
add('menukuang', 200, 180, hsv(30, 0.4, 0.6))   # DifficultyScreen, holds a 112x140 button block
add('ui_kuangjia1', 360, 180, 0x2A3440)         # BankerBuyDialog; text 0xD87A00
add('ui_kuangjia2', 300, 100, 0x202C3C)         # ShopScreen info box at 92,172; text 0xCC8404
add('ui_midkuangjia', 160, 240, hsv(210, 0.4, 0.45))  # PauseMenuScreen, 112x195 button block
add('ui_bankuangjia', 220, 264, 0x283848)       # ResultScreen stats panel at x 250
add('menu_achrank', 200, 200, 0x302838)         # ResultScreen reward panel at 15,60; text 0xFFCE08
add('achievement_bg', 480, 150, hsv(280, 0.3, 0.5))  # AchievementScreen at 0,122
add('achievement_rim', 440, 280, 0x202830)      # GloryInfoScreen; text 0xF8F8F7 / 0xBEBEBE
add('setting_content', 300, 160, hsv(30, 0.35, 0.7))  # settings toggles at +130/+207
add('rankrim', 230, 200, 0x202C3C)              # ShopScreen rank tab at 240,65; text orange/grey
add('pic_bootstrap', 160, 80, 0xF8F4E0)         # SpeechBubble; text 0x739A72
add('loadingbb', 185, 22, (60, 60, 60))         # LoadingScreen bar, cells from +5 every 10 px
add('archivebottom', 453, 64, 0xF0E8D0)         # PlayerList row; text 0x754200
add('archivechoose', 453, 64, (255, 200, 0), alpha=90)   # drawn over the chosen row's text
add('ucoinrim', 160, 140, (255, 255, 0), alpha=80)       # CoinShopScreen selected cell
# ShopScreen item cells (ItemPanel 350/370 x 144 at 96,32): cell width is choose width - 10/-2.
# The cells must cover the whole panel, since a tap on it selects the cell index under it: three
# cannon cells of 126 - 2 span 372 >= 370, four gun cells of 126 - 10 span 464 >= 350.
add('choose', 126, 140, hsv(200, 0.4, 0.6))            # owned cell base
add('noactive', 126, 140, (0, 0, 0), alpha=120)        # drawn over the icon of unowned cells
add('rimclicked', 130, 140, (255, 255, 0), alpha=70)   # selection, drawn over the cell
add('rankrim1', 126, 110, (0, 0, 0), alpha=90)         # shadow under the icon
add('gou', 24, 24, hsv(120, 0.8, 0.7), 'OK')           # equipped badge
add('choose1', 110, 140, hsv(220, 0.4, 0.6))           # loaded by ShopBuyScreen, not drawn

# --- Sprite sheets: sizes cover every source rectangle of their frame tables ---
# SpriteCache
add('banker0', 469, 180, hsv(110, 0.5, 0.5))
add('banker1', 472, 185, hsv(130, 0.5, 0.45))
add('banker2', 480, 211, hsv(150, 0.5, 0.4))
add('guneffect', 256, 86, hsv(45, 0.9, 0.95))     # also flash/dust/smoke frames
add('bomb', 253, 298, hsv(25, 0.9, 0.9))
add('bombwater', 242, 287, hsv(195, 0.6, 0.9))
add('canongrand', 1023, 1023, hsv(15, 0.9, 0.85))
add('pjpao', 125, 105, hsv(35, 0.8, 0.9))
add('cannonbomb', 469, 193, hsv(10, 0.85, 0.85))
add('gunbomb', 114, 111, hsv(50, 0.8, 0.9))
add('crater1', 128, 94, (70, 55, 40), alpha=200)
add('shell2_up', 64, 64, hsv(40, 0.5, 0.7))
add('airsmoke', 400, 257, (150, 150, 150), alpha=200)
add('zguneffect1', 81, 50, hsv(55, 0.9, 1.0))    # 27x50 cells, flashTick 0-2
add('xguneffect', 81, 50, hsv(35, 0.9, 1.0))
add('wavemove', 500, 240, hsv(200, 0.5, 0.85), alpha=180)   # four 60 px rows, 500 wide
add('bankerarrow_0', 30, 30, hsv(60, 0.9, 1.0))
add('bankerarrow_1', 30, 30, hsv(30, 0.9, 1.0))
# GunTurret / CannonTurret frames (x, y, srcX, srcY, srcW, srcH)
add('gun1', 190, 211, hsv(210, 0.2, 0.55))
add('gun2', 144, 438, hsv(210, 0.25, 0.5))
add('gun3', 476, 212, hsv(210, 0.3, 0.45))
add('gun4', 485, 220, hsv(210, 0.35, 0.4))
add('cannon0', 177, 103, hsv(90, 0.25, 0.5))
add('cannon1', 381, 229, hsv(90, 0.3, 0.45))
add('cannon2', 397, 298, hsv(90, 0.35, 0.4))
# LevelData enemy sheets
add('airship', 215, 106, hsv(330, 0.5, 0.75))
add('amphibious', 462, 571, hsv(180, 0.5, 0.55))
add('armored', 448, 432, hsv(70, 0.5, 0.5))
add('bulldozer', 509, 391, hsv(45, 0.7, 0.7))
add('jeep', 432, 263, hsv(90, 0.5, 0.55))
add('landing', 211, 326, hsv(200, 0.4, 0.5))
add('tank', 475, 399, hsv(100, 0.4, 0.4))
add('ship', 128, 467, hsv(220, 0.3, 0.45))
add('officer', 231, 295, hsv(0, 0.6, 0.7))
add('sapper', 230, 229, hsv(300, 0.5, 0.6))
add('sanbing', 499, 198, hsv(20, 0.6, 0.6))

# --- Battle HUD ---
add('ui_rank', 36, 16, hsv(45, 0.5, 0.9), 'LV')                  # then the tier number
add('ui_huangjin', 20, 20, hsv(48, 0.9, 0.95), shape='circle')  # coin icon left of points
add('ui_hp2', 16, 110, (40, 40, 40))                             # HP frame at x-30,70
add('ui_hp1', 8, 102, hsv(120, 0.8, 0.8))                        # bar, cut 8 x 0..102
add('ui_hp', 8, 102, hsv(0, 0.8, 0.9))                           # bar under 50%
add('ui_yellow_hp0', 38, 130, hsv(55, 0.9, 1.0), alpha=120)      # shield glow behind HP
add('ui_numb11', 16, 16, hsv(0, 0, 0.9), '/')                    # right-aligned at 152,15
add('ui_maohao', 16, 16, hsv(0, 0, 0.9), ':')
add('ui_paodang', 48, 40, hsv(30, 0.6, 0.7), 'SHELL')            # cannon HUD at 100,265
add('ui_paodang_2', 24, 20, hsv(10, 0.8, 0.8))
add('ui_danyao2', 66, 8, (50, 50, 50))                           # ammo pip rail at 92,292
add('ui_danyao', 5, 8, hsv(50, 0.9, 1.0))                        # ammo pip / loading cell
add('qiangshuang', 90, 20, hsv(30, 0.3, 0.5), 'RELOAD')          # charge bar at x-190,295
add('ball', 16, 20, hsv(50, 0.9, 1.0), shape='circle')           # charge knob
add('hand', 24, 20, hsv(25, 0.4, 1.0), 'HAND')
add('shadow', 128, 86, (20, 20, 20), alpha=150)                  # air-strike plane, 2x about 64,43
add('zhunxin', 26, 10, hsv(120, 0.9, 1.0))                       # crosshair arms, 26x10 cut
add('zhunxin_2', 26, 10, hsv(0, 0.9, 1.0))
add('quan', 64, 64, hsv(200, 0.6, 0.9), shape='circle')          # reload spinner
add('btn_boombuy', 24, 20, hsv(0, 0.8, 0.9), 'BUY')             # over air-strike/medkit when 0
add('arrow', 29, 37, hsv(55, 0.9, 1.0))                          # SpeechBubble/target arrow 29x37
# Reward drops (SpriteCache.itemIcons); kinds 4 and 5 are drawn from a 104x108 source.
add('yao', 32, 32, hsv(0, 0.6, 0.95), 'MED')
add('baoxian', 32, 32, hsv(200, 0.6, 0.95), 'BOX')
add('paodan', 32, 32, hsv(30, 0.6, 0.95), 'SHL')
add('danyao', 32, 32, hsv(50, 0.6, 0.95), 'AMO')
# Help animation frames (top-right anchored at x/2+84, y/3-50)
for n in ('turight4', 'turight3', 'turight2', 'turight1', 'tuleft4', 'tuleft3', 'tuleft1',
          'tufont4', 'tufont3', 'tufont2', 'tufont1', 'tuback4', 'tuback3', 'tuback2', 'tuback1'):
    add(n, 60, 60, hsv(name_hue(n), 0.5, 0.8), n[2:].upper())
add('help2', 300, 60, hsv(50, 0.3, 0.95), 'TILT TO AIM, TAP TO FIRE')
add('help_line', 6, 30, hsv(45, 0.7, 0.9))                      # scroll marker
add('point1', 10, 10, hsv(45, 0.9, 1.0), shape='circle')         # page dot, current
add('point2', 10, 10, (120, 120, 120), shape='circle')           # page dot

# --- Digit strips: square cells, sliced as width / cell count ---
DIG10 = list('0123456789')
add('number2', 160, 16, (30, 30, 30), digits=DIG10)             # drawNumber/drawPaddedNumber
add('number2_1', 160, 16, (50, 30, 10), digits=DIG10)           # drawNumberLarge
add('number0', 176, 16, (20, 40, 60), digits=DIG10 + ['.'])     # drawDecimal, cell 10 '.'
add('number1', 176, 16, (60, 30, 10), digits=DIG10 + ['.'])
add('yellow_shop', 176, 16, hsv(50, 0.9, 1.0), digits=DIG10 + [','])   # drawDigits 16/8
add('rednum', 176, 16, hsv(0, 0.85, 0.85), digits=DIG10 + [','])
add('smartx', 168, 14, hsv(200, 0.6, 0.5), digits=DIG10 + [',', 'Y'])  # drawDigits 14/10, cell 11 price mark

# --- Icons and badges ---
add('star', 12, 12, hsv(50, 0.9, 1.0))             # SegmentBar segments (width - 4 apart)
add('star01', 20, 20, hsv(50, 0.9, 1.0))           # GloryInfoScreen stars, 22 apart
add('ui_exp', 20, 20, hsv(280, 0.6, 0.9), 'XP')
add('ui_gold', 20, 20, hsv(48, 0.9, 0.95), 'G')
add('ui_ub', 70, 24, hsv(300, 0.5, 0.8), 'UB')     # loaded by UpgradeScreen, not drawn
add('ui_jiantou', 20, 16, hsv(100, 0.8, 0.9))      # arrow before the next cost
add('max', 50, 24, hsv(0, 0.8, 0.9), 'MAX')
for n, word in (('ui_shesu', 'RATE'), ('ui_danrong', 'CLIP'), ('ui_weili', 'POWER'),
                ('ui_zhuangdan', 'RELOAD'), ('ui_sanshe', 'BURST'), ('ui_banjing', 'RADIUS')):
    add(n, 70, 24, hsv(name_hue(n), 0.5, 0.85), word)   # UpgradeScreen row labels at 15,y-4
add('headm', 56, 56, hsv(210, 0.5, 0.8), 'M')      # PlayerList portraits at +6,+5
add('headf', 56, 56, hsv(330, 0.5, 0.8), 'F')
add('bought', 60, 40, hsv(0, 0.7, 0.8), 'BOUGHT')  # ShopBuyScreen owned marker
add('banker0small', 64, 40, hsv(110, 0.5, 0.6), 'MG')    # BankerBuyDialog picture
add('banker1small', 64, 40, hsv(130, 0.5, 0.55), 'AT')
add('banker2small', 64, 40, hsv(150, 0.5, 0.5), 'ART')
for i in range(1, 11):
    add('ui_junxian%d' % i, 40, 30, hsv(30 + i * 30, 0.6, 0.9), 'R%d' % i)      # rank badge
    add('ui_bjunxian%d' % i, 104, 100, hsv(30 + i * 30, 0.5, 0.8), 'RANK %d' % i)  # big badge
for n in ('upgunb1', 'upgunb2', 'upgunb3', 'upgunb4', 'upcannon0', 'upcannon1', 'upcannon2'):
    # Shop icons; upgunb3 is also reward drop kind 4, drawn from a 104x108 source. Round, so that
    # the equipped badge, drawn under the icon at the cell's bottom right, shows at its corner.
    add(n, 104, 108, hsv(name_hue(n), 0.4, 0.75), n[2:].upper(), shape='circle')
for i in range(20):
    add('medal_%d' % i, 34, 60, hsv(i * 18, 0.6, 0.85), 'M%d' % i)   # 36 px grid cells
for i in range(10):
    add('medal_%d_3' % i, 40, 70, hsv(i * 18, 0.7, 0.95), 'M%d' % i)  # earned decoration
    add('medal_%d_3_black' % i, 40, 70, (45, 45, 45), 'M%d' % i)       # not yet earned

# --- Buttons: hit box = image size; placement noted ---
button('btn_bfanhui', 110, 40, 'BACK')          # 342,268 / 354,265 / 184,277 / x-130,257
button('btn_sfanhui', 80, 36, 'BACK')           # ShopBuyScreen 390,277
button('btn_sure', 78, 26, 'OK')                # MenuDialog: width 78, at height-30
button('btn_cancel', 78, 26, 'CANCEL')
button('btn_zc', 78, 32, 'GO')                  # MenuDialog type 8 at +201,+178
button('btn_mainback', 106, 40, 'CONTINUE')     # main menu row at y 274, x 14/130/244/360
button('btn_pattern', 106, 40, 'NEW GAME')
button('btn_archive', 106, 40, 'SAVES')
button('btn_help', 106, 40, 'HELP')
button('btn_honor', 106, 40, 'HONOR')
button('btn_more', 44, 36, 'MORE')              # 428,8
button('btn_setting', 26, 26, 'O')              # settings toggle, 36 px hit square around it
button('btn_newsolider', 110, 36, 'TUTORIAL')   # 122,206
button('btn_enemy', 110, 36, 'ENEMIES')         # 280,206
button('btn_archiveaction', 106, 40, 'PLAY')    # ArchiveScreen y 265
button('btn_new', 106, 40, 'NEW')
button('btn_delete', 106, 40, 'DELETE')
button('btn_part1', 200, 240, 'PART 1')         # PartsDialog 252,31
button('btn_part2', 200, 240, 'PART 2')         # PartsDialog 28,31
button('btn_easy', 112, 40, 'NORMAL')           # DifficultyScreen rows 0/45/95 of 112x140
button('btn_normal', 112, 40, 'HARD')
button('btn_hard', 112, 40, 'HELL')
add('btn_hard_3', 112, 40, (90, 90, 90), 'LOCKED')
for i in range(1, 6):
    button('btnsea_%d' % i, 70, 60, 'MAP %d' % i)   # map buttons; _2 also marks a map in progress
button('btn_6', 100, 40, 'MORE')                # 185,225
button('btn_retreat', 112, 36, 'RETREAT')       # MapSelect 193,275; pause menu
button('btn_weapon', 77, 32, 'WEAPON')          # LevelInfoScreen +20,+178
button('btn_buzhi', 77, 32, 'DEPLOY')           # centred as 77 wide
button('btn_sshop', 77, 32, 'SHOP')             # +201,+178
button('btn_action', 116, 36, 'FIGHT')          # centred as 116 wide, below the panel
button('btn_back', 112, 36, 'CONTINUE')         # pause menu / ResultScreen (112 wide)
button('btn_back3', 112, 36, 'WEAPON')
button('btn_shop', 112, 36, 'SHOP')
button('btn_set', 112, 36, 'OPTIONS')
button('btn_loseretreat', 112, 36, 'RETREAT')   # ResultScreen lose at 229
add('btn_banback3', 112, 36, btn_colour('btn_banback3', False), 'RETRY')  # same image both states
button('btn_caidan', 40, 40, 'MENU')            # battle 10,10
button('fire', 80, 80, 'FIRE')                  # battle x-90,230
button('swapweapon', 110, 90, 'SWAP')           # battle -25,230
button('allboom', 104, 108, 'AIR STRIKE')       # battle 0,120; also drop kind 5 (104x108 source)
button('btn_medicalbuy', 38, 46, 'MED')         # battle x-38,182
button('btn_guns', 70, 60, 'GUNS')              # ShopScreen tabs 20,64 / 19,132 / 20,200
button('btn_artillery', 70, 60, 'CANNONS')
button('btn_rank', 70, 60, 'RANK')
button('btn_shop_buy', 78, 36, 'BUY')           # ShopScreen 158,277; ShopBuyScreen slots y 240
button('btn_zhuangbei', 78, 36, 'EQUIP')        # 198,277
button('btn_goumai', 78, 36, 'AMMO')            # 117,277
button('btn_upgrade', 78, 36, 'UPGRADE')        # 279,277; BankerBuyDialog +140
button('double1', 100, 40, 'EXP X2')            # rank tab 100,214 (double1_2 is the normal one)
button('btn_put', 80, 30, 'BUILD')              # BankerBuyDialog +45,height-38
button('btn_weixiu', 80, 30, 'REPAIR')
button('gold3', 100, 40, '+30000')              # UpgradeScreen 160,268
button('btn_hlqk', 110, 40, 'FULL POWER')       # UpgradeScreen 340,10
button('btn_kssj', 100, 32, 'QUICK UP')         # UpgradeScreen 330,rows (btn_kssj_2 is the normal one)
button('btnup_coin', 120, 32, 'UP')             # UpgradeScreen 200,rows; cost drawn at +50
button('btnup_ucoin', 120, 32, 'UP')            # loaded, not placed
button('btnup_unlock', 120, 32, 'UNLOCK')
button('btn_coin', 130, 34, 'COIN')             # ShopBuyScreen 17/172,276; cost at +50
button('btn_buy', 80, 26, 'BUY')                # CoinShopScreen cells
button('btn_exp', 58, 56, 'EXP')                # loaded by ShopBuyScreen, not drawn
button('bnt_gift', 58, 56, 'GIFT')              # ShopBuyScreen tabs 15/75/135,11 (60 apart)
button('bnt_tool', 58, 56, 'ITEMS')
button('bnt_weapon', 58, 56, 'WEAPON')
add('continue1', 112, 36, btn_colour('continue1', False), 'CONTINUE')  # loaded, not drawn

RAW_NAMES = ['addhp', 'airattackbomsound', 'airattacksound', 'beatsound', 'boom', 'bulletfalling',
             'call', 'cannon1', 'cannon2', 'cannon3', 'cannon4', 'change', 'changebulletsound',
             'gamebg', 'gun2', 'gun3', 'gun4', 'gun5', 'lose', 'loseclick', 'm_bg', 'playerbehit',
             'tankboom', 'win']

# Images decoded as ordinary PNGs; every other entry is written in the loadRawPng format.
PLAIN = {'icon'} | {'scene%d' % i for i in range(5)} | {'sceneleft%d' % i for i in range(5)}


def render(spec):
    img = Image(spec['w'], spec['h'])
    fill = tuple(spec['colour']) + (spec['alpha'],)
    if spec['shape'] == 'circle':
        img.fill_ellipse(fill)
    else:
        img.fill_rect(0, 0, spec['w'], spec['h'], fill)
    fg = contrast(spec['colour']) + (255,)
    if spec['digits']:
        draw_digits(img, spec['digits'], fg)
    draw_label(img, spec['label'], fg)
    return img.png()


def wav_silence(seconds=0.1, rate=8000):
    data = b'\x00\x00' * int(seconds * rate)
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVE'
            + b'fmt ' + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate * 2, 2, 16)
            + b'data' + struct.pack('<I', len(data)) + data)


def main():
    drawable = os.path.join(ROOT, 'drawable')
    raw = os.path.join(ROOT, 'raw')
    os.makedirs(drawable, exist_ok=True)
    os.makedirs(raw, exist_ok=True)
    for name in sorted(TABLE):
        png = render(TABLE[name])
        assert png[:16] == b'\x89PNG\r\n\x1a\n\x00\x00\x00\x0dIHDR'
        if name not in PLAIN:
            png = struct.pack('>I', len(png) - 16) + png[16:]
        with open(os.path.join(drawable, name + '.png'), 'wb') as f:
            f.write(png)
    for name in RAW_NAMES:
        with open(os.path.join(raw, name + '.wav'), 'wb') as f:
            f.write(wav_silence())
    print('%d drawables, %d sounds' % (len(TABLE), len(RAW_NAMES)))


if __name__ == '__main__':
    main()
