"""Stand-in for the user's Mealie server, for local testing of VibeCooker.

Implements just what the app uses: GET /api/users/self,
POST /api/recipes/create/html-or-json (JSON-LD recipe as a string) and
PUT /api/recipes/{slug}/image (multipart upload). Recipes and images are
stored as files in the --data directory.

    python3 stubs/mealie_stub.py --port PORT --token TOKEN --data DIR [--user NAME]
"""
import argparse
import email.parser
import email.policy
import hashlib
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock

ARGS = None
SLUG_LOCK = Lock()


def is_recipe(node):
    if not isinstance(node, dict):
        return False
    kind = node.get("@type")
    return kind == "Recipe" or (isinstance(kind, list) and "Recipe" in kind)


def find_recipe(doc):
    """Return the Recipe node of a JSON-LD document, or None."""
    if is_recipe(doc):
        return doc
    if isinstance(doc, dict) and isinstance(doc.get("@graph"), list):
        for node in doc["@graph"]:
            if is_recipe(node):
                return node
    return None


def slugify(name):
    return re.sub(r"[^a-z0-9]+", "-", name.lower()).strip("-") or "recipe"


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("mealie stub: " + (fmt % args) + "\n")

    def send_json(self, status, value):
        body = json.dumps(value).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        # One request per connection, so a client never reuses a socket that was closed.
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(body)

    def authorized(self):
        """Read the body (into self.body) and check the bearer token."""
        length = int(self.headers.get("Content-Length") or 0)
        self.body = self.rfile.read(length) if length else b""
        if self.headers.get("Authorization") == "Bearer " + ARGS.token:
            return True
        self.send_json(401, {"detail": "Not authenticated"})
        return False

    def do_GET(self):
        if not self.authorized():
            return
        if self.path.split("?")[0] == "/api/users/self":
            user_id = hashlib.sha256(ARGS.token.encode()).hexdigest()[:32]
            self.send_json(200, {"id": user_id, "username": ARGS.user,
                                 "email": ARGS.user + "@example.com"})
        else:
            self.send_json(404, {"detail": "Not Found"})

    def do_POST(self):
        if not self.authorized():
            return
        if self.path.split("?")[0] != "/api/recipes/create/html-or-json":
            return self.send_json(404, {"detail": "Not Found"})
        try:
            body = json.loads(self.body)
            doc = json.loads(body["data"])
        except (ValueError, KeyError, TypeError):
            return self.send_json(400, {"detail": "Malformed JSON body or data"})
        recipe = find_recipe(doc)
        if recipe is None:
            return self.send_json(400, {"detail": "data is not a schema.org Recipe"})
        name = recipe.get("name")
        if not isinstance(name, str) or not name.strip():
            return self.send_json(400, {"detail": "Recipe has no name"})
        base = slugify(name)
        with SLUG_LOCK:
            slug, n = base, 0
            while os.path.exists(os.path.join(ARGS.data, slug + ".json")):
                n += 1
                slug = "%s-%d" % (base, n)
            with open(os.path.join(ARGS.data, slug + ".json"), "w") as f:
                json.dump(doc, f, indent=2)
        self.send_json(201, slug)

    def do_PUT(self):
        if not self.authorized():
            return
        m = re.fullmatch(r"/api/recipes/([^/?]+)/image", self.path.split("?")[0])
        if not m:
            return self.send_json(404, {"detail": "Not Found"})
        slug = m.group(1)
        if not os.path.exists(os.path.join(ARGS.data, slug + ".json")):
            return self.send_json(404, {"detail": "Recipe '%s' not found" % slug})
        header = "Content-Type: %s\r\n\r\n" % self.headers.get("Content-Type", "")
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            header.encode() + self.body)
        image, extension = None, None
        if msg.is_multipart():
            for part in msg.iter_parts():
                field = part.get_param("name", header="content-disposition")
                if field == "image":
                    image = part.get_payload(decode=True)
                elif field == "extension":
                    extension = part.get_payload(decode=True).decode(errors="replace")
        extension = re.sub(r"[^A-Za-z0-9]", "", extension or "")
        if not image or not extension:
            return self.send_json(400, {"detail": "image file and extension are required"})
        with open(os.path.join(ARGS.data, "%s.%s" % (slug, extension)), "wb") as f:
            f.write(image)
        self.send_json(200, {"image": "%s.%s" % (slug, extension)})


def main():
    global ARGS
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--token", required=True)
    parser.add_argument("--data", required=True)
    parser.add_argument("--user", default="cook")
    ARGS = parser.parse_args()
    os.makedirs(ARGS.data, exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    print("mealie stand-in on http://127.0.0.1:%d/ (user %s, data in %s)"
          % (ARGS.port, ARGS.user, ARGS.data), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
