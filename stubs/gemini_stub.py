"""Stand-in for the Gemini API, for local testing of VibeCooker.

No language model here: POST /v1/interactions answers a recipe JSON built
deterministically from the labelled lines of the prompt and the request's
response schema, and POST /v1/models/{model}:generateContent answers a
solid-colour PNG whose colour comes from a hash of the prompt.

    python3 stubs/gemini_stub.py --port PORT --key KEY
"""
import argparse
import base64
import hashlib
import json
import re
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

TEXT_MODEL = "gemini-3.6-flash"
IMAGE_MODEL = "gemini-3.1-flash-image"
QUANTITIES = ("200 g", "1 cup", "2 tbsp")
ARGS = None


def error(code, message, status, **extra):
    return {"error": dict(code=code, message=message, status=status, **extra)}


def parse_prompt(text):
    """Read the 'Label: value' lines of the prompt into a dict."""
    fields = {}
    for line in text.splitlines():
        label, sep, value = line.partition(":")
        if sep and label.strip() in ("Cuisine", "Ingredients to use", "Servings", "Request"):
            fields[label.strip()] = value.strip()
    return fields


def build_recipe(fields):
    cuisine = fields.get("Cuisine") or "Home cooking"
    items = [s.strip() for s in fields.get("Ingredients to use", "").split(",") if s.strip()]
    items = items or ["olive oil", "onion"]
    request = fields.get("Request", "")
    joined = items[0] if len(items) == 1 else ", ".join(items[:-1]) + " and " + items[-1]
    if request:
        name = request.title()
    else:
        name = ("%s %s" % (fields.get("Cuisine", ""), joined)).strip()
        name = name[:1].upper() + name[1:]
    steps = [{"name": "Prepare", "text": "Wash, trim and chop the %s as needed." % joined}]
    steps += [{"name": "Cook the %s" % item, "text": "Cook the %s until done." % item}
              for item in items]
    steps.append({"name": "Serve", "text": "Season to taste and serve."})
    return {
        "name": name,
        "description": "A %s dish with %s%s." % (cuisine, joined,
                                                  " (%s)" % request if request else ""),
        "recipeCategory": "Main Course",
        "recipeCuisine": cuisine,
        "keywords": ", ".join([cuisine] + items),
        "recipeYield": "%s servings" % (fields.get("Servings") or "2"),
        "prepTime": "PT10M",
        "cookTime": "PT20M",
        "totalTime": "PT30M",
        "recipeIngredient": [QUANTITIES[i % 3] + " " + item for i, item in enumerate(items)],
        "recipeInstructions": steps,
    }


def conform(schema, value, hint):
    """Shape value to the schema, inventing values from hint where unknown."""
    kind = schema.get("type")
    if kind == "object":
        value = value if isinstance(value, dict) else {}
        props = schema.get("properties", {})
        required = schema.get("required", [])
        keys = required + [k for k in props if k in value and k not in required]
        return {key: conform(props.get(key, {}), value.get(key), "%s %s" % (hint, key))
                for key in keys}
    if kind == "array":
        items = value if isinstance(value, list) else [None]
        return [conform(schema.get("items", {}), item, hint) for item in items]
    if kind in ("integer", "number"):
        return value if isinstance(value, (int, float)) else len(hint)
    if kind == "boolean":
        return bool(value) if value is not None else True
    if value is None:
        return hint.strip()
    return value if isinstance(value, str) else json.dumps(value)


def png(width, height, rgb):
    def chunk(tag, data):
        return (struct.pack(">I", len(data)) + tag + data
                + struct.pack(">I", zlib.crc32(tag + data) & 0xFFFFFFFF))
    row = b"\x00" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height))
            + chunk(b"IEND", b""))


def image_size(config):
    long_side = {"1K": 1024, "2K": 2048, "4K": 4096}.get(config.get("imageSize"), 1024)
    m = re.fullmatch(r"(\d+):(\d+)", str(config.get("aspectRatio", "4:3")))
    w, h = (int(m.group(1)), int(m.group(2))) if m else (4, 3)
    if not w or not h:
        w, h = 4, 3
    if w >= h:
        return long_side, max(1, round(long_side * h / w))
    return max(1, round(long_side * w / h)), long_side


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("gemini stub: " + (fmt % args) + "\n")

    def send_json(self, status, value):
        body = json.dumps(value).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        # One request per connection, so a client never reuses a socket that was closed.
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        key = self.headers.get("x-goog-api-key")
        if key is None:
            return self.send_json(401, error(401, "Missing API key.", "UNAUTHENTICATED"))
        if key != ARGS.key:
            return self.send_json(400, error(
                400, "API key not valid. Please pass a valid API key.",
                "INVALID_ARGUMENT", details=[{"reason": "API_KEY_INVALID"}]))
        path = self.path.split("?")[0]
        m = re.fullmatch(r"/v1/models/([^/]+?)(?::|%3[aA])generateContent", path)
        if path != "/v1/interactions" and not m:
            return self.send_json(404, error(404, "Not found: " + path, "NOT_FOUND"))
        try:
            body = json.loads(raw)
            if not isinstance(body, dict):
                raise ValueError
        except ValueError:
            return self.send_json(400, error(400, "Invalid JSON payload received.",
                                             "INVALID_ARGUMENT"))
        model = unquote(m.group(1)) if m else str(body.get("model"))
        model = model[len("models/"):] if model.startswith("models/") else model
        wanted = IMAGE_MODEL if m else TEXT_MODEL
        if model != wanted:
            return self.send_json(404, error(404, "models/%s is not found" % model, "NOT_FOUND"))
        if m:
            self.generate_image(body)
        else:
            self.interaction(body)

    def interaction(self, body):
        prompt = body.get("input")
        prompt = prompt if isinstance(prompt, str) else json.dumps(prompt)
        fields = parse_prompt(prompt)
        schema = (body.get("response_format") or {}).get("schema") or {"type": "object"}
        recipe = build_recipe(fields)
        if schema.get("required"):
            hint = fields.get("Request") or fields.get("Cuisine") or "recipe"
            recipe = conform(schema, recipe, hint)
        digest = hashlib.sha256(prompt.encode()).hexdigest()[:16]
        self.send_json(200, {"id": "interaction-" + digest, "steps": [
            {"type": "model_output",
             "content": [{"type": "text", "text": json.dumps(recipe)}]}]})

    def generate_image(self, body):
        prompt = " ".join(part.get("text", "") for content in body.get("contents", [])
                          for part in content.get("parts", []) if isinstance(part, dict))
        config = (body.get("generationConfig") or {}).get("imageConfig") or {}
        width, height = image_size(config)
        rgb = hashlib.sha256(prompt.encode()).digest()[:3]
        data = base64.b64encode(png(width, height, rgb)).decode()
        self.send_json(200, {"candidates": [{"content": {"parts": [
            {"inlineData": {"mimeType": "image/png", "data": data}}]}}]})


def main():
    global ARGS
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--key", required=True)
    ARGS = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    print("gemini stand-in on http://127.0.0.1:%d/ (models %s, %s)"
          % (ARGS.port, TEXT_MODEL, IMAGE_MODEL), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
