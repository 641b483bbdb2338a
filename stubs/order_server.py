"""Order server stand-in for tests and local runs: an in-memory REST API in the shape the app's
order-server client uses (token login, paged orders and reservations, locations and their
availability, menus, categories, options and option values), seeded from order_seed.json.

python3 stubs/order_server.py --port N [--seed FILE]
Lists are paged at most PAGE_CAP items a page; PUT /api/<list>/<id> merges the JSON body into the
item; the seed's orders and reservations get today's date (plus an optional day_offset) at load."""
import argparse
import datetime
import json
import math
import os
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE_CAP = 2
LISTS = ("orders", "reservations", "locations", "menus", "categories", "menu_options", "menu_item_options")
DB = {}
TOKENS = set()


def load(path):
    with open(path) as f:
        seed = json.load(f)
    today = datetime.date.today()
    for order in seed["orders"]:
        day = (today + datetime.timedelta(days=order.pop("day_offset", 0))).isoformat()
        order["order_date"] = day
        order["created_at"] = f"{day} {order['order_time']}:00"
    for reservation in seed["reservations"]:
        reservation["reserve_date"] = (today + datetime.timedelta(days=reservation.pop("day_offset", 0))).isoformat()
        reservation["created_at"] = f"{today.isoformat()} 09:00:00"
    return seed


def resource(kind, item):
    return {"type": kind, "id": str(item["id"]), "attributes": {k: v for k, v in item.items() if k != "id"}}


def matches(item, query):
    """Query parameters other than paging filter by attribute (e.g. option_id)."""
    return all(str(item.get(k)) == v for k, v in query.items() if k not in ("page", "pageSize"))


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def not_found(self):
        self.reply(404, {"message": "Not found."})

    def request_parts(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or b"{}")
        return url.path.strip("/").split("/"), query, body

    def authorized(self):
        if self.headers.get("Authorization", "").removeprefix("Bearer ") in TOKENS:
            return True
        self.reply(401, {"message": "Unauthenticated."})
        return False

    def location(self, location_id):
        """The location with that id, or the first one when none is given; None after a 404."""
        found = [loc for loc in DB["locations"] if not location_id or str(loc["id"]) == str(location_id)]
        if not found:
            self.not_found()
        return found[0] if found else None

    def do_POST(self):
        path, _, body = self.request_parts()
        if path != ["api", "token"]:
            return self.not_found()
        if not body.get("username") or not body.get("password"):
            return self.reply(422, {"message": "The username and password fields are required."})
        if not any(u["username"] == body["username"] and u["password"] == body["password"] for u in DB["users"]):
            return self.reply(401, {"message": "The provided credentials are incorrect."})
        token = secrets.token_hex(16)
        TOKENS.add(token)
        self.reply(201, {"status_code": 201, "token": token})

    def do_GET(self):
        if not self.authorized():
            return
        path, query, _ = self.request_parts()
        if path == ["api", "restaurant-availability"]:
            loc = self.location(query.get("location_id"))
            if loc:
                attributes = {"location_id": loc["id"], "is_open": loc["is_open"]}
                self.reply(200, {"data": {"type": "restaurant-availability", "id": str(loc["id"]), "attributes": attributes}})
            return
        if len(path) != 2 or path[0] != "api" or path[1] not in LISTS:
            return self.not_found()
        items = [item for item in DB[path[1]] if matches(item, query)]
        size = max(1, min(int(query.get("pageSize", PAGE_CAP)), PAGE_CAP))
        page = int(query.get("page", 1))
        total_pages = max(1, math.ceil(len(items) / size))
        self.reply(200, {
            "data": [resource(path[1], item) for item in items[(page - 1) * size:page * size]],
            "meta": {"pagination": {"total": len(items), "per_page": size, "current_page": page, "total_pages": total_pages}},
        })

    def do_PUT(self):
        if not self.authorized():
            return
        path, query, body = self.request_parts()
        if path == ["api", "restaurant-availability"]:
            loc = self.location(body.get("location_id"))
            if loc:
                loc["is_open"] = bool(body["is_open"])
                self.reply(200, {"data": resource("locations", loc)})
            return
        if len(path) != 3 or path[0] != "api" or path[1] not in LISTS:
            return self.not_found()
        item = next((i for i in DB[path[1]] if str(i["id"]) == path[2] and matches(i, query)), None)
        if item is None:
            return self.not_found()
        item.update(body)
        self.reply(200, {"data": resource(path[1], item)})


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "order_seed.json"))
    args = parser.parse_args()
    DB.update(load(args.seed))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"listening on 127.0.0.1:{server.server_address[1]}", flush=True)
    server.serve_forever()
