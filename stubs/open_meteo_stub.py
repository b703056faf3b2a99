#!/usr/bin/env python3
"""Local replacement for the Open-Meteo forecast server (a stand-in: the real service can't be
reached here). Answers GET /v1/forecast in the API's JSON shape: the requested `current` and
`daily` variables for `forecast_days` days, with values from weather.json beside this file
(edit it to change the weather). A request without latitude/longitude gets 400 with a reason.

    python3 stubs/open_meteo_stub.py [--port 8765]
"""
import argparse
import datetime
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "weather.json")


def forecast(query):
    with open(DATA_FILE, encoding="utf-8") as f:
        data = json.load(f)
    lat, lon = float(query["latitude"][0]), float(query["longitude"][0])
    current_vars = [v for v in query.get("current", [""])[0].split(",") if v]
    daily_vars = [v for v in query.get("daily", [""])[0].split(",") if v]
    days = int(query.get("forecast_days", ["7"])[0])
    today = datetime.date.today()
    answer = {"latitude": lat, "longitude": lon, "timezone": "GMT"}
    if current_vars:
        answer["current"] = {"time": datetime.datetime.now().strftime("%Y-%m-%dT%H:%M")}
        for v in current_vars:
            answer["current"][v] = data["current"].get(v)
    if daily_vars:
        # Days past the end of the data file repeat its last day.
        rows = [data["daily"][min(i, len(data["daily"]) - 1)] for i in range(days)]
        answer["daily"] = {"time": [(today + datetime.timedelta(days=i)).isoformat() for i in range(days)]}
        for v in daily_vars:
            answer["daily"][v] = [row.get(v) for row in rows]
    return answer


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        if url.path != "/v1/forecast":
            self.reply(404, {"error": True, "reason": "Not found"})
        elif "latitude" not in query or "longitude" not in query:
            self.reply(400, {"error": True, "reason": "Parameter 'latitude' and 'longitude' required"})
        else:
            try:
                self.reply(200, forecast(query))
            except ValueError as e:
                self.reply(400, {"error": True, "reason": str(e)})

    def reply(self, status, body):
        raw = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    port = parser.parse_args().port
    print(f"Open-Meteo stub on http://127.0.0.1:{port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
