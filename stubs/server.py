#!/usr/bin/env python3
"""Stand-in for the IPTV service's back end, which can't be had here. State lives in memory; replies
are JSON computed from the form fields and the catalogue below; a refusal is {"error": "..."}, 4xx.
Usage: python3 stubs/server.py PORT   (on 127.0.0.1; port 0 picks a free one and prints it)"""
import datetime, json, os, random, secrets, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

CHANNELS = {1: "新闻频道", 2: "体育频道", 3: "电影频道"}
VOD = {101: ("山海之间", "勘探队的故事", 3), 102: ("城市夜归人", "夜班司机的日常", 2), 103: ("长江", "纪录片", 1)}
SONGS = [{"id": 1, "title": "朋友", "singer": "周华健"}, {"id": 2, "title": "海阔天空", "singer": "Beyond"}]
accounts = {"demo": ["demo123", False], "live": ["live123", True]}  # name: [password, liveOnly]
passes, codes, mailbox, by_email, by_token = set(), {}, {}, {}, {}


class Refused(Exception):
    pass


def need(f, name, known=None, status=400, error=None):
    value = f.get(name, "")
    if not value.strip() or known is not None and value not in known:
        raise Refused(status, error or f"缺少 {name}")
    return value


def take_pass(f):
    passes.remove(need(f, "hv", passes, 403, "人机验证无效或已使用"))


def account(name):
    days = 7 if name.startswith("trial") else 365
    return {"username": name, "password": accounts[name][0], "liveOnly": accounts[name][1], "libraryId": str(1000 + list(accounts).index(name)),
            "expiry": (datetime.date.today() + datetime.timedelta(days=days)).isoformat()}


def owned(table, key):
    """The account that [key] (an email or a box's token) owns, made as a trial at first."""
    if key not in table:
        table[key] = f"trial{len(accounts) + 1}"
        accounts[table[key]] = [f"{random.randrange(10**6):06d}", table is by_token]
    return account(table[key])


def code_owner(f):
    email = need(f, "email")
    if codes.get(email) != f.get("code"):
        raise Refused(403, "验证码错误")
    del codes[email]
    return email


def email_code(f):
    take_pass(f)
    email = need(f, "email")
    codes[email] = f"{random.randrange(10**6):06d}"
    mailbox[email] = f"验证码（{f.get('purpose')}）：{codes[email]}"


def recover(f):
    take_pass(f)
    name = by_email[need(f, "email", by_email, 404, "该邮箱没有账号")]
    mailbox[f["email"]] = f"您的账号：{name}，密码：{accounts[name][0]}"


def login(f):
    take_pass(f)
    if accounts.get(f.get("username"), [None])[0] != f.get("password"):
        raise Refused(401, "用户名或密码错误")
    return account(f["username"])


def epg(f):
    name = CHANNELS[int(need(f, "channel", map(str, CHANNELS), 404, "未知频道"))]
    return {"programmes": [{"time": f"{h:02d}:00", "title": f"{name} 第 {n + 1} 档"} for n, h in enumerate(range(8, 24, 4))]}


def vod_detail(f):
    key = int(need(f, "id", map(str, VOD), 404, "没有这部影片"))
    title, description, count = VOD[key]
    return {"title": title, "description": description, "similar": [{"id": k, "title": v[0]} for k, v in VOD.items() if k != key],
            "episodes": [{"title": f"第 {n} 集", "url": f"{BASE}/media/{key}/{n}.mp4"} for n in range(1, count + 1)]}


ROUTES = {
    "/hv": lambda f: passes.add(p := secrets.token_hex(8)) or {"hv": p},
    "/login": login,
    "/trial": lambda f: take_pass(f) or owned({}, 0),
    "/account": lambda f: account(need(f, "username", accounts, 404, "没有该账号")),
    "/itv/trial": lambda f: owned(by_token, need(f, "token")),
    "/email/code": email_code,
    "/email/verify": lambda f: owned(by_email, code_owner(f)),
    "/email/login": lambda f: owned(by_email, need({"email": code_owner(f)}, "email", by_email, 404, "该邮箱没有账号")),
    "/email/recover": recover,
    "/mailbox": lambda f: {"mail": mailbox.get(need(f, "email"), "")},
    "/channels": lambda f: {"channels": [{"id": k, "name": v, "url": f"{BASE}/media/live/{k}.m3u8"} for k, v in CHANNELS.items()]},
    "/epg": epg,
    "/vod/category": lambda f: {"sections": ["热门", "纪录片"], "items": [{"id": k, "title": v[0]} for k, v in VOD.items()]},
    "/vod/detail": vod_detail,
    "/ktv/songs": lambda f: {"songs": SONGS},
    "/ui": lambda f: {"notice": f"欢迎！今天是 {datetime.date.today()}", "background": "/background.png", "logo": "/logo.png"},
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self, body=""):
        url = urlsplit(self.path)
        status, kind, data = 200, "application/json; charset=utf-8", None
        try:
            if url.path.endswith(".png"):
                kind, data = "image/png", open(os.path.dirname(__file__) + "/" + os.path.basename(url.path), "rb").read()
            else:
                data = ROUTES[url.path]({k: v[0] for k, v in parse_qs(body or url.query).items()}) or {"sent": True}
        except Refused as e:
            status, data = e.args[0], {"error": e.args[1]}
        except (KeyError, OSError):
            status, data = 404, {"error": f"没有 {url.path}"}
        if not isinstance(data, bytes):
            data = json.dumps(data, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        self.do_GET(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    BASE = f"http://127.0.0.1:{server.server_port}"
    print("listening on", BASE, flush=True)
    server.serve_forever()
