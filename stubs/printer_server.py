"""Receipt printer stand-in for tests and local runs: a raw TCP print port (like port 9100).

Each connection is one print job: its bytes go to DIR/job-<n>.bin (--out, default target/prints),
and its readable text (printable characters and newlines, control sequences stripped) is printed
after a line "job <n>".
"""
import argparse
import os
import re
import socketserver

# ESC/POS and Star commands with their parameter bytes (init, code page, feed, cut), then any other
# control byte but newline.
CONTROL = re.compile(rb"\x1b@|\x1b[tJIda!E].|\x1b\x1dt.|\x1dV[AB].|\x1dV.|[\x00-\x09\x0b-\x1f\x7f]", re.S)


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--out", default="target/prints")
    args = parser.parse_args()
    os.makedirs(args.out, exist_ok=True)
    count = [0]

    class Job(socketserver.BaseRequestHandler):
        def handle(self):
            data = b"".join(iter(lambda: self.request.recv(65536), b""))
            if not data:  # a port probe, not a job
                return
            count[0] += 1
            with open(os.path.join(args.out, f"job-{count[0]}.bin"), "wb") as f:
                f.write(data)
            text = CONTROL.sub(b"", data).decode("cp858", "replace")
            print(f"job {count[0]}\n{text}", flush=True)

    server = socketserver.TCPServer(("127.0.0.1", args.port), Job)
    print(f"listening on 127.0.0.1:{server.server_address[1]}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
