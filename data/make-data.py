#!/usr/bin/env python3
"""Builds the data packages from the SQL beside this file:
src/main/assets/base.zip (version 1, shipped with the app) and
src/test/resources/update-2.zip (version 2 with update.sql added, served by the test update server).
Each zip holds versions.txt, berlinWall.sqlite and assets/ with the photos that the asset rows name."""
import io, os, re, sqlite3, struct, tempfile, zipfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
COLOURS = [(0x8d, 0x6e, 0x63), (0x54, 0x6e, 0x7a), (0x9e, 0x9d, 0x24), (0x00, 0x83, 0x8f), (0xc6, 0x28, 0x28)]

def png(rgb, w=64, h=48):
    rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))

def build(target, version, scripts):
    sql = ''.join(open(os.path.join(HERE, s), encoding='utf-8').read() for s in scripts)
    with tempfile.TemporaryDirectory() as tmp:
        db = os.path.join(tmp, 'berlinWall.sqlite')
        con = sqlite3.connect(db)
        con.executescript(sql)
        con.commit()
        con.close()
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with zipfile.ZipFile(target, 'w', zipfile.ZIP_DEFLATED) as z:
            z.writestr('versions.txt', f'{version}\n')
            z.write(db, 'berlinWall.sqlite')
            z.writestr('assets/', b'')
            for name in sorted(set(re.findall(r"'(photo_(\d+)\.png)'", sql))):
                z.writestr('assets/' + name[0], png(COLOURS[(int(name[1]) - 1) % len(COLOURS)]))

build(os.path.join(ROOT, 'src/main/assets/base.zip'), 1, ['berlinWall.sql'])
build(os.path.join(ROOT, 'src/test/resources/update-2.zip'), 2, ['berlinWall.sql', 'update.sql'])
