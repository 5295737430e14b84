#!/usr/bin/env python3
"""Stand-in for the IPTV service's back end, which can't be had here: accounts, trials, email
codes and a mailbox, channels with their programme guides, VOD, KTV songs and the remote UI.
State is kept in memory; every reply is JSON computed from the request and the small catalogue
below; a refusal is {"error": "..."} with a 4xx status. Calls take form fields (POST body or query).
Usage: python3 stubs/server.py PORT   (listens on 127.0.0.1; port 0 picks a free one)"""
import datetime, json, os, random, secrets, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
CHANNELS = [{"id": i, "name": n} for i, n in ((1, "新闻频道"), (2, "体育频道"), (3, "电影频道"))]
VOD = [{"id": i, "title": t, "description": d, "episodes": e} for i, t, d, e in (
    (101, "山海之间", "一支勘探队在群山中的故事。", 3), (102, "城市夜归人", "夜班司机的日常。", 2),
    (103, "纪录：长江", "从源头到入海口。", 1), (104, "预告片合集", "即将上映。", 0))]
SONGS = [{"id": i, "title": t, "singer": s} for i, t, s in ((1, "月亮代表我的心", "邓丽君"), (2, "朋友", "周华健"), (3, "海阔天空", "Beyond"))]
accounts = {"demo": {"password": "demo123", "liveOnly": False, "libraryId": "1001"},
            "live": {"password": "live123", "liveOnly": True, "libraryId": "1002"}}
passes, codes, mailbox, email_accounts, itv_accounts = set(), {}, {}, {}, {}


class Refused(Exception):
    def __init__(self, message, status=400):
        super().__init__(message)
        self.status = status


def field(f, name):
    value = f.get(name, "").strip()
    if not value:
        raise Refused(f"缺少 {name}")
    return value


def take_pass(f):
    if f.get("hv") not in passes:
        raise Refused("人机验证无效或已使用", 403)
    passes.discard(f["hv"])


def reply(name):
    a = accounts[name]
    expiry = (datetime.date.today() + datetime.timedelta(days=7 if name.startswith("trial") else 365)).isoformat()
    return {"username": name, "password": a["password"], "liveOnly": a["liveOnly"], "libraryId": a["libraryId"], "expiry": expiry}


def new_account(live_only=False):
    name = f"trial{len(accounts) + 1}"
    accounts[name] = {"password": f"{random.randrange(10**6):06d}", "liveOnly": live_only, "libraryId": str(2000 + len(accounts))}
    return name


def check_code(f):
    email, code = field(f, "email"), field(f, "code")
    if codes.get(email) != code:
        raise Refused("验证码错误", 403)
    del codes[email]
    return email


def email_code(f):
    take_pass(f)
    email = field(f, "email")
    if "@" not in email:
        raise Refused("邮箱格式不正确")
    codes[email] = f"{random.randrange(10**6):06d}"
    mailbox[email] = f"您的验证码（{f.get('purpose', '')}）：{codes[email]}"
    return {"sent": True}


def email_verify(f):
    email = check_code(f)
    email_accounts[email] = new_account()
    return reply(email_accounts[email])


def email_login(f):
    email = check_code(f)
    if email not in email_accounts:
        raise Refused("该邮箱没有账号", 404)
    return reply(email_accounts[email])


def email_recover(f):
    take_pass(f)
    email = field(f, "email")
    if email not in email_accounts:
        raise Refused("该邮箱没有账号", 404)
    name = email_accounts[email]
    mailbox[email] = f"您的账号：{name}，密码：{accounts[name]['password']}"
    return {"sent": True}


def login(f):
    take_pass(f)
    name = f.get("username", "")
    if name not in accounts or accounts[name]["password"] != f.get("password"):
        raise Refused("用户名或密码错误", 401)
    return reply(name)


def trial(f):
    take_pass(f)
    return reply(new_account())


def account(f):
    name = field(f, "username")
    if name not in accounts:
        raise Refused("没有该账号", 404)
    return reply(name)


def itv_trial(f):
    token = field(f, "token")
    itv_accounts.setdefault(token, new_account(live_only=True))
    return reply(itv_accounts[token])


def epg(f):
    channel = next((c for c in CHANNELS if str(c["id"]) == f.get("channel")), None)
    if channel is None:
        raise Refused("未知频道", 404)
    return {"programmes": [{"time": f"{h:02d}:00", "title": f"{channel['name']} 第 {n + 1} 档"} for n, h in enumerate(range(8, 24, 4))]}


def vod_detail(f):
    item = next((v for v in VOD if str(v["id"]) == f.get("id")), None)
    if item is None:
        raise Refused("没有这部影片", 404)
    episodes = [{"title": f"第 {n} 集", "url": f"{BASE}/media/vod/{item['id']}/{n}.mp4"} for n in range(1, item["episodes"] + 1)]
    similar = [{"id": v["id"], "title": v["title"]} for v in VOD if v is not item][:2]
    return {"id": item["id"], "title": item["title"], "description": item["description"], "episodes": episodes, "similar": similar}


ROUTES = {
    "/hv": lambda f: passes.add(p := secrets.token_hex(8)) or {"hv": p},
    "/login": login, "/trial": trial, "/account": account, "/itv/trial": itv_trial,
    "/email/code": email_code, "/email/verify": email_verify, "/email/login": email_login, "/email/recover": email_recover,
    "/mailbox": lambda f: {"mail": mailbox.get(field(f, "email"), "")},
    "/channels": lambda f: {"channels": [dict(c, url=f"{BASE}/media/live/{c['id']}.m3u8") for c in CHANNELS]},
    "/epg": epg, "/vod/detail": vod_detail,
    "/vod/category": lambda f: {"sections": ["热门", "纪录片"], "items": [{"id": v["id"], "title": v["title"]} for v in VOD]},
    "/ktv/songs": lambda f: {"songs": SONGS},
    "/ui": lambda f: {"notice": f"欢迎！今天是 {datetime.date.today().isoformat()}", "background": "/background.png", "logo": "/logo.png"},
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path in ("/background.png", "/logo.png"):
            with open(os.path.join(HERE, url.path[1:]), "rb") as f:
                return self.send(200, f.read(), "image/png")
        self.answer(url.path, url.query)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        self.answer(urlsplit(self.path).path, body)

    def answer(self, path, form):
        f = {k: v[0] for k, v in parse_qs(form).items()}
        try:
            if path not in ROUTES:
                raise Refused(f"没有 {path}", 404)
            status, body = 200, ROUTES[path](f)
        except Refused as e:
            status, body = e.status, {"error": str(e)}
        self.send(status, json.dumps(body, ensure_ascii=False).encode(), "application/json; charset=utf-8")

    def send(self, status, data, kind):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    BASE = f"http://127.0.0.1:{server.server_port}"
    print(f"listening on {BASE}", flush=True)
    server.serve_forever()
