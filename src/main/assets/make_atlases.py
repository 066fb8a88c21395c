#!/usr/bin/env python3
# Makes the desk's placeholder art: deskscreen-TexAtlas.atlas/.png and room-TexAtlas.atlas/.png
# (every region DeskScreen asks for, as plain solid shapes) in this folder. Run once: python3 make_atlases.py
# Sizes are the ones the desk's layout arithmetic expects (region pixels are world units); colours tell
# things and states apart; regions the desk tints (setColor) are drawn white so the tint shows.
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))

# 5x7 letters for the words on buttons and labels
FONT = {
    'A': "01110 10001 10001 11111 10001 10001 10001", 'B': "11110 10001 10001 11110 10001 10001 11110",
    'C': "01110 10001 10000 10000 10000 10001 01110", 'D': "11110 10001 10001 10001 10001 10001 11110",
    'E': "11111 10000 10000 11110 10000 10000 11111", 'F': "11111 10000 10000 11110 10000 10000 10000",
    'G': "01110 10001 10000 10111 10001 10001 01111", 'H': "10001 10001 10001 11111 10001 10001 10001",
    'I': "01110 00100 00100 00100 00100 00100 01110", 'K': "10001 10010 10100 11000 10100 10010 10001",
    'L': "10000 10000 10000 10000 10000 10000 11111", 'M': "10001 11011 10101 10101 10001 10001 10001",
    'N': "10001 11001 10101 10011 10001 10001 10001", 'O': "01110 10001 10001 10001 10001 10001 01110",
    'P': "11110 10001 10001 11110 10000 10000 10000", 'R': "11110 10001 10001 11110 10100 10010 10001",
    'S': "01111 10000 10000 01110 00001 00001 11110", 'T': "11111 00100 00100 00100 00100 00100 00100",
    'U': "10001 10001 10001 10001 10001 10001 01110", 'V': "10001 10001 10001 10001 10001 01010 00100",
    'W': "10001 10001 10001 10101 10101 10101 01010", 'X': "10001 10001 01010 00100 01010 10001 10001",
    'Y': "10001 10001 01010 00100 00100 00100 00100", 'Z': "11111 00001 00010 00100 01000 10000 11111",
    '0': "01110 10001 10011 10101 11001 10001 01110", '1': "00100 01100 00100 00100 00100 00100 01110",
    '2': "01110 10001 00001 00010 00100 01000 11111", '3': "11110 00001 00001 01110 00001 00001 11110",
    '4': "00010 00110 01010 10010 11111 00010 00010", '5': "11111 10000 11110 00001 00001 10001 01110",
    '6': "00110 01000 10000 11110 10001 10001 01110", '8': "01110 10001 10001 01110 10001 10001 01110",
    'J': "00111 00010 00010 00010 00010 10010 01100", 'Q': "01110 10001 10001 10001 10101 10010 01101",
    '7': "11111 00001 00010 00100 01000 01000 01000", '9': "01110 10001 10001 01111 00001 00010 01100",
    '/': "00001 00010 00010 00100 01000 01000 10000", '+': "00000 00100 00100 11111 00100 00100 00000",
    '-': "00000 00000 00000 11111 00000 00000 00000", '>': "10000 01000 00100 00010 00100 01000 10000",
    '<': "00001 00010 00100 01000 00100 00010 00001", '|': "00100 00100 00100 00100 00100 00100 00100",
    '!': "00100 00100 00100 00100 00100 00000 00100", ' ': "00000 00000 00000 00000 00000 00000 00000",
}

WHITE, BLACK = (255, 255, 255, 255), (20, 20, 20, 255)
GREY, DARK, LIGHT = (150, 150, 150, 255), (60, 60, 60, 255), (220, 220, 220, 255)
RED, GREEN, BLUE = (200, 50, 50, 255), (60, 170, 80, 255), (60, 110, 210, 255)
ORANGE, YELLOW, WOOD = (230, 140, 40, 255), (230, 210, 60, 255), (150, 105, 60, 255)


class Page:
    def __init__(self, w):
        self.w, self.regions = w, []

    def add(self, name, w, h, draw):
        self.regions.append([name, 0, 0, w, h, draw])

    def pack(self):
        # shelves, tallest regions first
        x = y = row = 0
        for r in sorted(self.regions, key=lambda r: -r[4]):
            if x + r[3] > self.w:
                x, y, row = 0, y + row + 2, 0
            r[1], r[2] = x, y
            x += r[3] + 2
            row = max(row, r[4])
        return y + row

    def save(self, base):
        used, h = self.pack(), 1
        while h < used:
            h *= 2
        px = [[(0, 0, 0, 0)] * self.w for _ in range(h)]
        for name, x0, y0, w, h0, draw in self.regions:
            canvas = Canvas(px, x0, y0, w, h0)
            for step in draw:
                step(canvas)
        raw = b''.join(b'\0' + bytes(c for p in row for c in p) for row in px)
        png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, h, 8, 6, 0, 0, 0)) \
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
        with open(os.path.join(HERE, base + '.png'), 'wb') as f:
            f.write(png)
        lines = ['', base + '.png', 'size: %d,%d' % (self.w, h), 'format: RGBA8888', 'filter: Linear,Linear',
                 'repeat: none']
        for name, x0, y0, w, h0, _ in self.regions:
            lines += [name, '  rotate: false', '  xy: %d, %d' % (x0, y0), '  size: %d, %d' % (w, h0),
                      '  orig: %d, %d' % (w, h0), '  offset: 0, 0', '  index: -1']
        with open(os.path.join(HERE, base + '.atlas'), 'w') as f:
            f.write('\n'.join(lines) + '\n')


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)


class Canvas:
    def __init__(self, px, x0, y0, w, h):
        self.px, self.x0, self.y0, self.w, self.h = px, x0, y0, w, h

    def put(self, x, y, c):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.px[self.y0 + y][self.x0 + x] = c


# drawing steps
def fill(c, inset=0):
    def d(cv):
        for y in range(inset, cv.h - inset):
            for x in range(inset, cv.w - inset):
                cv.put(x, y, c)
    return d


def disc(c, inner=0.0):
    def d(cv):
        rx, ry = cv.w / 2.0, cv.h / 2.0
        for y in range(cv.h):
            for x in range(cv.w):
                r = ((x + 0.5 - rx) / rx) ** 2 + ((y + 0.5 - ry) / ry) ** 2
                if inner * inner <= r <= 1.0:
                    cv.put(x, y, c)
    return d


def arrow(c, up=False):
    def d(cv):
        for y in range(cv.h):
            t = (cv.h - 1 - y if up else y) / max(1, cv.h - 1)
            half = int((1 - t) * cv.w / 2)
            for x in range(cv.w // 2 - half, cv.w // 2 + half):
                cv.put(x, y, c)
    return d


def text(word, c, scale=None):
    def d(cv):
        s = scale or max(1, min((cv.w - 4) // (6 * len(word)), (cv.h - 4) // 7))
        x = (cv.w - (6 * len(word) - 1) * s) // 2
        y = (cv.h - 7 * s) // 2
        for ch in word:
            rows = FONT[ch].split()
            for j, row in enumerate(rows):
                for i, bit in enumerate(row):
                    if bit == '1':
                        for dy in range(s):
                            for dx in range(s):
                                cv.put(x + i * s + dx, y + j * s + dy, c)
            x += 6 * s
    return d


def word(page, name, w, h, label, c=WHITE, bg=None):
    page.add(name, w, h, ([fill(bg)] if bg else []) + [text(label, c)])


desk = Page(1024)
# desk body, shades and boxes (insets: whitebox64 30, shades 16, deck background 8)
desk.add('whitebox64', 64, 64, [fill(WHITE)])
desk.add('djTopShade', 40, 40, [fill((90, 90, 95, 255))])
desk.add('djSideShade', 40, 40, [fill((70, 70, 75, 255))])
desk.add('deckLeftBg', 344, 64, [fill((50, 50, 55, 255))])
desk.add('djplatformTopShadeBlack', 24, 24, [fill((35, 35, 35, 255))])
desk.add('screw', 16, 16, [disc(GREY)])
desk.add('seekBar', 64, 12, [fill(WHITE)])
desk.add('seekBarBg', 32, 30, [fill(DARK), fill(BLACK, 2)])
desk.add('sectionLineH', 64, 4, [fill(GREY)])
desk.add('presetBg', 16, 16, [fill(GREY), fill(BLACK, 1)])
desk.add('selectorBorder', 128, 60, [fill(LIGHT), fill(DARK, 2)])
desk.add('djLid', 32, 32, [fill((40, 40, 40, 255))])
desk.add('btnTop', 32, 32, [fill(DARK)])
desk.add('btnSide', 32, 32, [fill(BLACK)])
desk.add('tooltip', 64, 90, [lambda cv: [fill(GREY)(Canvas(cv.px, cv.x0, cv.y0, 64, 50)),
                                         fill((245, 245, 245, 255), 4)(Canvas(cv.px, cv.x0, cv.y0, 64, 50)),
                                         arrow((245, 245, 245, 255))(Canvas(cv.px, cv.x0, cv.y0 + 50, 64, 40))]])
# round buttons: tops, bottoms (the lit ring), icons with a word
desk.add('btnRound', 120, 120, [disc(LIGHT)])
desk.add('btnRoundBottom', 124, 124, [disc(WHITE)])
desk.add('btnRoundBlack', 70, 70, [disc(BLACK)])
desk.add('btnRoundBlackBottom', 74, 74, [disc(WHITE)])
desk.add('btnRoundWhite', 120, 120, [disc(WHITE)])
desk.add('btnRoundWhiteBottom', 124, 124, [disc(GREY)])
desk.add('btnRoundBlackTopLight', 70, 70, [disc(WHITE, 0.8)])
desk.add('btnRoundBottomGlow', 132, 132, [disc(WHITE, 0.92)])
word(desk, 'btnPausePlay', 90, 40, 'PLAY', BLACK)
word(desk, 'btnNext', 80, 40, '>>|', BLACK)
word(desk, 'btnPrev', 80, 40, '|<<', BLACK)
word(desk, 'btnCue', 80, 40, 'CUE', BLACK)
word(desk, 'btnNowPlaying', 90, 40, 'NOW', BLACK)
word(desk, 'btnBrowse', 100, 40, 'BROWSE', BLACK)
word(desk, 'btnRotateNoob', 60, 40, 'VOL', BLACK)
# square buttons (keys: white top inset 8, sides)
desk.add('btnSquareWhite', 76, 76, [fill(WHITE)])
desk.add('btnSquareWhiteSide', 76, 36, [fill(LIGHT)])
desk.add('btnSquareWhiteBottom', 74, 74, [fill(WHITE)])
desk.add('btnSquareBlack', 80, 60, [fill(BLACK)])
desk.add('btnSquareBlackBottom', 84, 64, [fill(WHITE)])
desk.add('btnSquarePitchTop', 70, 50, [fill(DARK)])
desk.add('btnSquarePitchBottom', 74, 54, [fill(WHITE)])
desk.add('btnFxTop', 100, 60, [fill(DARK)])
desk.add('btnFxBottom', 104, 64, [fill(WHITE)])
word(desk, 'btnFx1', 70, 36, 'FX1')
word(desk, 'btnFx2', 70, 36, 'FX2')
for i in range(1, 5):
    word(desk, 'btn%d' % i, 40, 40, str(i))
word(desk, 'btnPitchReset', 60, 30, 'RST')
word(desk, 'btnPitchLock', 60, 30, 'LOCK')
word(desk, 'txtSync', 64, 30, 'SYNC')
word(desk, 'shiftArrowRight', 40, 30, '>')
word(desk, 'shiftArrowCenter', 40, 30, '|')
# deck labels and platter
word(desk, 'txtSet', 50, 20, 'SET')
word(desk, 'txtDel', 50, 20, 'DEL')
word(desk, 'txtHotCue', 110, 20, 'HOT CUE')
word(desk, 'txtTempo', 100, 24, 'TEMPO')
word(desk, 'txtLoop', 80, 24, 'LOOP')
word(desk, 'txtIn', 40, 24, 'IN')
word(desk, 'txtOut', 50, 24, 'OUT')
word(desk, 'txtReloopExit', 170, 24, 'RELOOP/EXIT')
word(desk, 'txtAutoFade', 150, 30, 'AUTO FADE')
word(desk, 'txtEq', 40, 30, 'EQ')
word(desk, 'txtFxOnOff', 60, 24, 'FX ON')
# the knobs' names, each over its own knob (knobs 144 apart) and above its ring
desk.add('txtBassVirtue', 576, 48, [lambda cv, i=i, name=name: text(name, WHITE)(Canvas(cv.px, cv.x0 + 144 * i, cv.y0, 144, 24))
                                    for i, name in enumerate(['ROOM', 'BASS', 'VIRT', 'ECHO'])])
word(desk, 'txtVolume', 100, 24, 'VOLUME')
desk.add('cdbase', 64, 64, [fill((70, 70, 70, 255))])
desk.add('cdbaseSide', 32, 32, [fill((45, 45, 45, 255))])
desk.add('whiteCircle', 128, 128, [disc(WHITE, 0.9)])
desk.add('btnShuffleRepeatBg', 280, 280, [disc((55, 55, 60, 255), 0.7)])
word(desk, 'btnShuffleOff', 40, 40, 'S')
word(desk, 'btnShuffle', 40, 40, 'S+')
word(desk, 'btnRepeatAll', 40, 40, 'RA')
word(desk, 'btnRepeatOff', 40, 40, 'R')
word(desk, 'btnRepeatOne', 40, 40, 'R1')
word(desk, 'fwd', 40, 30, '>>')
word(desk, 'rev', 40, 30, '<<')
# a frame, tinted as the label on it is: the label shows through on a dark inside
desk.add('fadetimebg', 100, 50, [fill(WHITE), fill((40, 40, 40, 255), 4)])
desk.add('btnOnOffAutoFade', 215, 74, [fill(WHITE)])
desk.add('btnOnOff', 94, 74, [fill(WHITE)])
word(desk, 'btnEqOpen', 120, 40, 'EQ', BLACK, WHITE)
desk.add('loopDurations', 320, 60, [fill(WHITE)] + [
    (lambda k, t: lambda cv: text(t, BLACK, 2)(Canvas(cv.px, cv.x0 + 40 * k, cv.y0, 40, 60)))(k, t)
    for k, t in enumerate(['1', '2', '4', '8', '16', '32', '64', '1/2'])])
# sliders, faders, bars, knobs
desk.add('eqBar', 16, 300, [fill(WHITE)])
desk.add('eqBarBg', 16, 300, [fill(DARK)])
desk.add('speedBarBg', 50, 500, [fill(BLACK), fill(DARK, 4)])
desk.add('sliderNoobTopOverlay', 40, 40, [fill(DARK), fill(WHITE, 16)])
desk.add('sliderNoobSideOverlay', 40, 40, [fill(DARK)])
desk.add('sliderNoobTopOverlayV', 40, 40, [fill(DARK), fill(WHITE, 16)])
desk.add('sliderNoobSideOverlayV', 40, 40, [fill(DARK)])
desk.add('sliderPath', 550, 40, [fill(BLACK), fill(DARK, 16)])
desk.add('volumePath', 40, 300, [fill(BLACK), fill(DARK, 16)])
desk.add('sliderBar', 120, 16, [fill(WHITE)])
desk.add('warningArrow', 40, 40, [arrow(RED)])
word(desk, 'warningVolume', 40, 40, '!', RED)
desk.add('rotateNoobSide', 40, 40, [fill((50, 50, 50, 255))])
desk.add('rotateNoobSideOverlay', 40, 40, [fill((80, 80, 80, 255))])
desk.add('rotateNoobTopOverlay', 40, 40, [fill(WHITE)])
desk.add('rotateNoobTop', 100, 100, [disc(DARK)])
desk.add('rotateNoobBottom', 110, 110, [disc(WHITE, 0.8)])
desk.add('rotateNoobBorder', 120, 120, [disc(GREY, 0.95)])
word(desk, 'dbup', 40, 30, '+')
word(desk, 'dbdown', 40, 30, '-')
word(desk, 'db0', 40, 30, '0')
for f in ['hz31', 'hz63', 'hz125', 'hz250', 'hz500', 'khz1', 'khz2', 'khz4', 'khz8', 'khz16']:
    word(desk, f, 50, 20, f.replace('khz', '').replace('hz', '') + ('K' if f.startswith('k') else ''))
desk.add('buttonBorder', 64, 64, [fill(WHITE), fill((0, 0, 0, 0), 4)])
desk.add('curcue', 40, 40, [arrow(ORANGE)])
# FX panels
desk.add('fx_graph', 400, 400, [fill((30, 30, 40, 255)), fill((45, 45, 60, 255), 2)])
word(desk, 'fx_btnclose', 100, 60, 'CLOSE', WHITE, RED)
word(desk, 'fx_btndrag', 100, 60, 'DRAG', WHITE, BLUE)
word(desk, 'fx_btnreset', 100, 60, 'RESET', WHITE, GREEN)
desk.add('fx_effectsquare', 30, 30, [fill(WHITE)])
desk.add('fx_effectline', 64, 4, [fill(WHITE)])
desk.add('fx_effectround', 80, 80, [disc(WHITE, 0.85)])
desk.save('deskscreen-TexAtlas')

room = Page(1024)
room.add('floorWood3', 512, 128, [fill(WOOD), fill((170, 125, 75, 255), 32)])
room.add('floorSpotLight', 64, 64, [disc((255, 250, 220, 120))])
room.add('djsign', 256, 128, [text('DJ', YELLOW, 12)])
room.add('djshadow', 128, 64, [fill((0, 0, 0, 90), 8)])
room.save('room-TexAtlas')
