#!/usr/bin/python3
# Stand-in for the IR extender boards (hardware devices) for local runs, not a rebuild of them.
import argparse, atexit, ctypes, hashlib, os, re, shutil, signal, socket
import subprocess, sys, tempfile, threading, time
import paho.mqtt.client as mqtt

ap = argparse.ArgumentParser(description="IR extender board stand-in")
ap.add_argument("--wan-host", default="127.0.0.1")
ap.add_argument("--wan-port", type=int, default=1883)
ap.add_argument("--board", action="append", default=[], metavar="IP=MAC", help="board already on the home network")
ap.add_argument("--new", metavar="IP=MAC", help="new board waiting in access-point mode for the Wi-Fi hand-over")
ap.add_argument("--udp-port", type=int, default=15001)
ap.add_argument("--lan-port", type=int, default=15000)
args = ap.parse_args()

out_lock = threading.Lock()
def say(*a):
    with out_lock:
        print(*a, flush=True)

children = []
tmpdir = tempfile.mkdtemp(prefix="irboards-")
libc = ctypes.CDLL(None, use_errno=True)

def cleanup():
    for p in children:
        if p.poll() is None:
            p.terminate()
    for p in children:
        try:
            p.wait(3)
        except subprocess.TimeoutExpired:
            p.kill()
    shutil.rmtree(tmpdir, ignore_errors=True)

atexit.register(cleanup)
for s in (signal.SIGTERM, signal.SIGINT):
    signal.signal(s, lambda *_: sys.exit(0))

def port_open(host, port, timeout=0.5):
    try:
        socket.create_connection((host, port), timeout).close()
        return True
    except OSError:
        return False

MARKERS = ("000330", "245330", "275330")

class Board:
    def __init__(self, spec):
        self.ip, _, self.mac = spec.partition("=")
        if not re.fullmatch(r"[0-9a-f]{12}", self.mac):
            ap.error("bad board spec %r (want IP=12 lower-case hex chars)" % spec)
        self.count = 0
        self.lock = threading.Lock()
        self.subscribed = {"LAN": threading.Event(), "WAN": threading.Event()}

    def topic(self, kind):
        return "IRDevices/%s/%s" % (self.mac, kind)

    def start(self):
        if port_open(self.ip, args.lan_port, 0.2):
            sys.exit("board %s: %s:%d already in use" % (self.mac, self.ip, args.lan_port))
        conf = os.path.join(tmpdir, self.mac + ".conf")
        with open(conf, "w") as f:
            f.write("listener %d %s\nallow_anonymous true\npersistence false\n"
                    "log_dest stderr\nlog_type error\n" % (args.lan_port, self.ip))
        p = subprocess.Popen(["/usr/sbin/mosquitto", "-c", conf],
                             preexec_fn=lambda: libc.prctl(1, signal.SIGTERM))  # die with us
        children.append(p)
        for _ in range(100):
            if p.poll() is not None:
                sys.exit("board %s: mosquitto on %s:%d exited" % (self.mac, self.ip, args.lan_port))
            if port_open(self.ip, args.lan_port, 0.2):
                break
            time.sleep(0.1)
        else:
            sys.exit("board %s: mosquitto on %s:%d not listening" % (self.mac, self.ip, args.lan_port))
        self.lan = self.client("LAN", self.ip, args.lan_port)
        self.wan = self.client("WAN", args.wan_host, args.wan_port)
        if not self.subscribed["LAN"].wait(10):
            sys.exit("board %s: could not subscribe on its LAN broker" % self.mac)

    def client(self, name, host, port):
        c = mqtt.Client(client_id="board-%s-%s" % (self.mac, name.lower()), userdata=name)
        c.on_connect = lambda c, name, flags, rc: rc == 0 and c.subscribe(self.topic("Cmd"), 0)
        c.on_subscribe = self.on_subscribe
        c.on_message = self.on_message
        c.reconnect_delay_set(1, 5)
        c.connect_async(host, port, keepalive=30)  # loop thread keeps retrying if the broker is down
        c.loop_start()
        return c

    def on_subscribe(self, c, name, mid, qos):
        if name == "WAN":
            say("WAN", self.mac, "up")
        self.subscribed[name].set()

    def learned_code(self):
        # Deterministic but different for each request: 192 hex chars from MAC and a counter.
        with self.lock:
            self.count += 1
            n = self.count
        salt = 0
        while True:
            code = "".join(hashlib.sha256(("%s:%d:%d:%d" % (self.mac, n, salt, k)).encode()).hexdigest()
                           for k in range(3))
            if not any(m in code for m in MARKERS):  # the app splits the answer on these
                return code
            salt += 1

    def on_message(self, c, name, msg):
        text = msg.payload.decode("ascii", "replace")
        i = text.find(self.mac, 2)
        if i < 0:
            say("BAD", self.mac, text)
            return
        head, frm, rest = text[:2], text[2:i], text[i + len(self.mac):]
        if head == "03":
            # Acknowledgement: phone MAC + board MAC + "000330", same broker, QoS 0, not retained.
            c.publish(self.topic("Rsp"), frm + self.mac + "000330", 0, False)
            if rest in ("24", "27"):
                say("LEARN", self.mac, rest)
                # Answer a moment later, as if the user pressed a key on the remote.
                answer = frm + self.mac + rest + "5330" + self.learned_code()
                threading.Timer(1.0, c.publish, (self.topic("Rsp"), answer, 0, False)).start()
            else:
                say("IR", self.mac, rest)
                # "IDLE" (read by KeyModifyActivity) comes after the ack, so that the ack is not
                # hidden from listeners that only read the newest history line.
                threading.Timer(0.3, c.publish, (self.topic("Sta"), "IDLE", 0, False)).start()
        elif head == "06":
            say("TMP", self.mac)
            c.publish(self.topic("Tmp"), "26", 0, False)
        else:
            say("BAD", self.mac, text)

joined = []
boards = [Board(b) for b in args.board]
pending = Board(args.new) if args.new else None
macs = [b.mac for b in boards] + ([pending.mac] if pending else [])
if len(set(macs)) != len(macs):
    ap.error("duplicate MAC")

sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
sock.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
sock.setsockopt(socket.SOL_SOCKET, socket.SO_BROADCAST, 1)
sock.bind(("0.0.0.0", args.udp_port))

for b in boards:
    b.start()
    joined.append(b)
if boards and port_open(args.wan_host, args.wan_port):
    for b in boards:
        b.subscribed["WAN"].wait(5)
say("READY")

def hand_over(b):
    try:
        b.start()
    except SystemExit as e:
        print(e, file=sys.stderr, flush=True)
        return
    joined.append(b)
    say("JOINED", b.ip, b.mac)

while True:
    data, addr = sock.recvfrom(4096)
    text = data.decode("utf-8", "replace")
    if text.strip() == "IRDevices?":
        for b in list(joined):
            sock.sendto(("%s-%s" % (b.ip, b.mac)).encode(), addr)
    elif text.startswith("WIFI\n"):
        parts = text.split("\n")
        ssid, password = parts[1], "\n".join(parts[2:])
        if pending is None or not ssid:
            sock.sendto(b"NO", addr)
            continue
        say("WIFI ssid=%s password=%s" % (ssid, password))
        sock.sendto(b"OK", addr)
        threading.Thread(target=hand_over, args=(pending,), daemon=True).start()
        pending = None
