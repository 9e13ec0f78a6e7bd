# Stand-in for the IR code server (the real PHP server can't be had): serves irdata.json the way the app reads it.
import argparse
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PREFIX = "/iot_irextender/"
DATA = {}


def answer(name, rows):
    """success 1 with the rows, or success 0 (still with an empty list) when nothing matches."""
    out = {"success": 1 if rows else 0, name: rows}
    if not rows:
        out["message"] = "No " + name + " found"
    return out


def pick(rows, **want):
    """Rows whose fields equal every given parameter; a parameter not sent does not filter."""
    return [r for r in rows if all(v is None or r[k] == v for k, v in want.items())]


def get_all_devices(p):
    return answer("devices", DATA["devices"])


def get_all_brands(p):
    ids = [m["brandId"] for m in pick(DATA["models"], deviceId=p.get("device"))]
    return answer("brands", [b for b in DATA["brands"] if b["brandId"] in ids])


def get_codelist(p):
    return answer("models", pick(DATA["models"], deviceId=p.get("device"), brandId=p.get("brand")))


def keys(table, p):
    if "codeset" not in p:
        return dict(answer("keys", []), message="Required field(s) is missing")
    return answer("keys", DATA[table].get(p["codeset"], []))


PAGES = {
    "get_all_devices.php": get_all_devices,
    "get_all_brands.php": get_all_brands,
    "get_codelist.php": get_codelist,
    "get_all_keys_av.php": lambda p: keys("keys_av", p),
    "get_all_keys_ac.php": lambda p: keys("keys_ac", p),
}


class Handler(BaseHTTPRequestHandler):
    def reply(self, body):
        url = urlsplit(self.path)
        page = PAGES.get(url.path[len(PREFIX):]) if url.path.startswith(PREFIX) else None
        code, out = (404, {"success": 0, "message": "Not found"}) if page is None else (200, None)
        if page is not None:
            params = {k: v[0].strip() for k, v in parse_qs(url.query).items()}
            params.update({k: v[0].strip() for k, v in parse_qs(body).items()})
            out = page(params)
        data = json.dumps(out).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.reply("")

    def do_POST(self):
        n = int(self.headers.get("Content-Length") or 0)
        self.reply(self.rfile.read(n).decode("utf-8") if n else "")

    def log_message(self, fmt, *args):
        print("%s %s" % (self.address_string(), fmt % args), flush=True)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Stand-in IR code server")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=5566)
    ap.add_argument("--data", default=os.path.join(here, "irdata.json"))
    a = ap.parse_args()
    with open(a.data, encoding="utf-8") as f:
        DATA.update(json.load(f))
    server = ThreadingHTTPServer((a.host, a.port), Handler)
    print("irserver: serving %s on http://%s:%d%s" % (a.data, a.host, a.port, PREFIX), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()
    return 0


if __name__ == "__main__":
    sys.exit(main())
