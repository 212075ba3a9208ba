#!/usr/bin/env python3
"""Writes examples/promo: a folder for the promo server stand-in (server.PromoServer).

  counter.db  the promo config ConfigLoader fetches: one promo button (game_button), one banner
              (ad_bar) and the popup ad (ad_pop), in the form com.velrono.sdk.Base64Codec.decodeAltA
              reads (Base64 with "+" and "/" written "-G" and "-A", no padding, the first four
              characters moved to the end).
  count.db    the notifications ConfigLoader fetches later: one, due since 2013, in the form
              decodeAltB reads ("-C" and "-O", the first six characters moved to the end).
  *.png       the images they name, plain colour with a word (the font of make_placeholders.py).

Run from anywhere: python3 tools/make_promo.py   Then: ./play SCRIPT -Dpromo.dir=examples/promo
"""

import base64
import json
import os
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from make_placeholders import Image, draw_label  # noqa: E402

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'examples', 'promo')

CONFIG = {
    'button_time': '1',
    'game_button': [{'on': '1', 'icon_0': 'btn0.png', 'icon_1': 'btn1.png', 'image_x': '20',
                     'image_y': '110', 'url': 'http://promo.example/button'}],
    'gap_time': '600',
    'free_time': '1',
    'ad_bar': [{'on': '1', 'image_url': 'bar.png', 'url': 'http://promo.example/banner',
                'close': '1', 'image_x': '120', 'image_y': '215'}],
    'ad_pop': {'on': '1', 'image_url': 'pop.png', 'url': 'http://promo.example/popup', 'close': '0'},
}

NOTICES = {'notification': [{'on': '1', 'time': '2013-01-01-10:00', 'url': 'http://promo.example/notice',
                             'title': 'New game', 'content': 'Play it now', 'package': 'com.example.promoted',
                             'activity': 'com.example.promoted.Main', 'icon': 'note.png'}]}

IMAGES = {'btn0.png': (64, 40, (240, 160, 40), 'PROMO'), 'btn1.png': (64, 40, (150, 80, 20), 'PROMO'),
          'bar.png': (240, 40, (40, 170, 220), 'BANNER'), 'pop.png': (200, 120, (230, 90, 120), 'POPUP'),
          'note.png': (32, 32, (90, 200, 90), None)}


def encode(obj, plus, slash, turn):
    text = base64.b64encode(json.dumps(obj, separators=(',', ':')).encode()).decode()
    text = text.replace('+', plus).replace('/', slash).rstrip('=')
    return text[turn:] + text[:turn]


def main():
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, 'counter.db'), 'w') as f:
        f.write(encode(CONFIG, '-G', '-A', 4))
    with open(os.path.join(OUT, 'count.db'), 'w') as f:
        f.write(encode(NOTICES, '-C', '-O', 6))
    for name, (w, h, colour, word) in IMAGES.items():
        img = Image(w, h)
        img.fill_rect(0, 0, w, h, colour + (255,))
        draw_label(img, word, (255, 255, 255, 255))
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(img.png())


if __name__ == '__main__':
    main()
