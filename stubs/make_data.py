#!/usr/bin/env python3
"""Makes the stand-ins' data under target/stub-data (run by the build before the tests):

- music/: the device's media folder, short WAV tones tagged (RIFF INFO) with title, artist,
  album, genre and track number, from stubs/data/music.tsv;
- dj/: one placeholder tone for each sample name that app/assets/SampleFiles.java lists;
- radio/: the stream of each station of stubs/data/radio/stations.json;
- cloud/<service>/: the audio files each cloud service's account holds, from
  stubs/data/cloud.tsv;
- tls/: a self-signed certificate for the local server's host names (stubs/hosts), as the
  server's key store and as the trust store the test JVM reads.
"""
import json, math, os, re, shutil, struct, subprocess

ROOT = os.getcwd()
OUT = os.path.join(ROOT, "target", "stub-data")
DATA = os.path.join(ROOT, "stubs", "data")
RATE = 8000


def chunk(name, body):
    return name + struct.pack("<I", len(body)) + body + (b"\0" if len(body) % 2 else b"")


def wav(path, seconds, pitch, tags=None):
    """A mono 8-bit tone with optional INFO tags (INAM, IART, IPRD, IGNR, ITRK)."""
    samples = bytes(int(128 + 60 * math.sin(2 * math.pi * pitch * i / RATE)) for i in range(int(RATE * seconds)))
    fmt = struct.pack("<HHIIHH", 1, 1, RATE, RATE, 1, 8)
    body = b"WAVE" + chunk(b"fmt ", fmt)
    if tags:
        info = b"".join(chunk(key.encode(), value.encode() + b"\0") for key, value in tags.items())
        body += chunk(b"LIST", b"INFO" + info)
    body += chunk(b"data", samples)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(chunk(b"RIFF", body))


def rows(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        lines = [l.rstrip("\n").split("\t") for l in f if l.strip() and not l.startswith("#")]
    return lines


def main():
    shutil.rmtree(OUT, ignore_errors=True)
    for n, (file, title, artist, album, genre, track, seconds) in enumerate(rows("music.tsv")):
        wav(os.path.join(OUT, "music", file), float(seconds), 220 + 40 * n,
            {"INAM": title, "IART": artist, "IPRD": album, "IGNR": genre, "ITRK": track})
    with open(os.path.join(ROOT, "src/main/java/app/assets/SampleFiles.java"), encoding="utf-8") as f:
        names = re.findall(r'"(\w+\.wav)"', f.read())
    for n, name in enumerate(names):
        wav(os.path.join(OUT, "dj", name), 0.3, 110 + 20 * n)
    with open(os.path.join(DATA, "radio", "stations.json"), encoding="utf-8") as f:
        for n, station in enumerate(json.load(f)):
            wav(os.path.join(OUT, "radio", station["stationuuid"] + ".wav"), 2, 150 + 50 * n)
    for n, (service, file, title) in enumerate(rows("cloud.tsv")):
        wav(os.path.join(OUT, "cloud", service, file), 1, 330 + 30 * n, {"INAM": title})

    tls = os.path.join(OUT, "tls")
    os.makedirs(tls)
    with open(os.path.join(ROOT, "stubs", "hosts"), encoding="utf-8") as f:
        hosts = sorted({h for line in f if not line.startswith("#") for h in line.split()[1:]})
    keystore, cert, trust = (os.path.join(tls, n) for n in ("server.p12", "server.crt", "trust.p12"))
    keytool = ["keytool", "-noprompt", "-storetype", "PKCS12", "-storepass", "changeit"]
    subprocess.run(keytool + ["-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                              "-validity", "3650", "-dname", "CN=localhost", "-keystore", keystore,
                              "-ext", "SAN=" + ",".join("dns:" + h for h in hosts)],
                   check=True, capture_output=True)
    subprocess.run(keytool + ["-exportcert", "-alias", "server", "-keystore", keystore, "-file", cert],
                   check=True, capture_output=True)
    subprocess.run(keytool + ["-importcert", "-alias", "server", "-file", cert, "-keystore", trust],
                   check=True, capture_output=True)


if __name__ == "__main__":
    main()
