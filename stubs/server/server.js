// Stands in for the app's backend (every https://*.example host) on 127.0.0.1. It keeps users,
// rooms, messages, groups, posts, the wallet and uploads in memory, answers the HTTP paths the
// app calls, and runs the Socket.IO server the app's socket (io.socket client 2.x) talks to.
// Start: node server.js   (port from env PORT, default 8900; host from env HOST, default 127.0.0.1)
'use strict';

const http = require('http');
const { Server } = require('socket.io');
const state = require('./lib/state');
const media = require('./lib/media');

const HOST = process.env.HOST || '127.0.0.1';
const PORT = parseInt(process.env.PORT || '8900', 10);

const routes = {};
function addRoutes(table) {
    for (const path of Object.keys(table)) routes[path] = table[path];
}
addRoutes(require('./lib/users'));
addRoutes(require('./lib/chat'));
addRoutes(require('./lib/groups'));
addRoutes(require('./lib/wallet'));
addRoutes(media.routes);
addRoutes(require('./lib/push').routes);

state.serverAddress = HOST + ':' + PORT;
state.load(require('./seed.json'));

function log(...args) {
    console.log(new Date().toISOString(), ...args);
}
state.log = log;

const server = http.createServer(async (req, res) => {
    let url;
    try {
        url = new URL(req.url, 'http://' + HOST);
    } catch (e) {
        res.writeHead(400);
        res.end();
        return;
    }
    // Path alone decides the route; repeated slashes and a trailing slash are ignored.
    let path = url.pathname.replace(/\/{2,}/g, '/');
    if (path.length > 1 && path.endsWith('/')) path = path.slice(0, -1);
    try {
        if (req.method === 'GET' && path.startsWith('/files/')) {
            return media.serve(decodeURIComponent(path.slice('/files/'.length)), res);
        }
        const body = await parseBody(req);
        const params = Object.assign({}, Object.fromEntries(url.searchParams), body.fields);
        const ctx = {
            req, res, path, params, files: body.files, query: url.searchParams,
            me: state.identify(req, params),
        };
        const handler = routes[path];
        if (handler) {
            const out = await handler(params, ctx);
            if (!res.writableEnded) reply(res, out);
            log(req.method, path, 'uid=' + (ctx.me ? ctx.me.uid : 0), out && out.__err ? 'err ' + out.code : 'ok');
            return;
        }
        // Static stand-ins: pictures the app names by URL (avatars, defaults, covers) and pages.
        if (/\.(png|jpe?g|gif|webp)$/i.test(path)) return media.servePicture(path, res);
        if (/\.html?$/i.test(path)) return media.servePage(path, url.searchParams, res);
        if (/\.apk$/i.test(path)) return media.serveNotFound(res);
        log(req.method, path, 'unknown path');
        reply(res, state.fail(404, '接口不存在'), 404);
    } catch (e) {
        log('error on', path, e && e.stack);
        reply(res, state.fail(500, '服务器错误'), 500);
    }
});

// The socket: clients emit register/enter/rolling/app_start/app_end; the server pushes message,
// message_withdrew, rtc_action and new_user_notification to every socket of the target user.
const io = new Server(server, { cors: { origin: '*' }, allowEIO3: true });
state.io = io;
io.on('connection', (socket) => {
    log('socket connected', socket.id);
    socket.on('register', (data, ack) => {
        const uid = parseInt(field(data, 'uid'), 10) || 0;
        if (!uid) return;
        socket.data.uid = uid;
        socket.join('user:' + uid);
        state.online.set(uid, (state.online.get(uid) || 0) + 1);
        log('socket register uid=' + uid);
        if (typeof ack === 'function') ack('register_ack');
    });
    socket.on('enter', (data, ack) => {
        const room = field(data, 'room') || field(data, 'room_id');
        if (room) {
            for (const r of socket.rooms) if (r.startsWith('room:')) socket.leave(r);
            socket.join('room:' + room);
        }
        if (typeof ack === 'function') ack('enter_ack');
    });
    socket.on('rolling', (data) => state.track(socket.data.uid, field(data, 'event') || 'rolling', parse(data)));
    socket.on('app_start', (data) => state.track(parseInt(field(data, 'uid'), 10) || socket.data.uid, 'app_start', {}));
    socket.on('app_end', (data) => state.track(parseInt(field(data, 'uid'), 10) || socket.data.uid, 'app_end', {}));
    // A socket-posted message (PrivateTalkView emits "message") goes the same way as an HTTP post.
    socket.on('message', (data, ack) => {
        const msg = parse(data);
        const uid = socket.data.uid || parseInt(msg.source_uid || msg.uid, 10) || 0;
        const user = state.users.get(uid);
        if (user && msg.room) {
            const chat = require('./lib/chat');
            const out = chat.postFromSocket(user, msg);
            if (typeof ack === 'function') ack(JSON.stringify(out));
        }
    });
    socket.on('disconnect', () => {
        const uid = socket.data.uid;
        if (uid) state.online.set(uid, Math.max(0, (state.online.get(uid) || 1) - 1));
    });
});

// The reply envelope the app's callers read.
// Success: {"err_no":0,"err_code":0,"result":R, ...R's own keys}. Callers read fields both from
// "result" and from the top level, so R's keys are copied up; R also carries "err_code":0 and
// "error":{"err_code":0} because callers read result.err_code and result.error.err_code.
// Failure: err_no and err_code hold the code, err_msg the text, at the top, in result and in
// result.error.
function envelope(out) {
    if (out && out.__soft) {
        return { err_no: 0, result: { err_code: out.code } };
    }
    if (out && out.__err) {
        const error = { err_code: out.code, err_msg: out.msg };
        const result = Object.assign({ err_code: out.code, err_msg: out.msg, error }, out.extra || {});
        return { err_no: out.code, err_code: out.code, err_msg: out.msg, error, result };
    }
    if (out === undefined || out === null) out = {};
    const body = { err_no: 0, err_code: 0 };
    if (typeof out === 'object' && !Array.isArray(out)) {
        const result = Object.assign({ err_code: 0, error: { err_code: 0 } }, out);
        for (const k of Object.keys(result)) {
            if (!(k in body)) body[k] = result[k];
        }
        body.result = result;
    } else {
        body.result = out;
    }
    return body;
}

function reply(res, out, status) {
    const text = JSON.stringify(envelope(out));
    res.writeHead(status || 200, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(text);
}

// A request body: JSON, a form, or multipart/form-data (uploads). Gives {fields, files}; files
// hold {name, filename, type, data: Buffer}.
function readAll(req) {
    return new Promise((resolve, reject) => {
        const chunks = [];
        req.on('data', (c) => chunks.push(c));
        req.on('end', () => resolve(Buffer.concat(chunks)));
        req.on('error', reject);
    });
}

function parseMultipart(buf, boundary) {
    const fields = {};
    const files = {};
    const sep = Buffer.from('--' + boundary);
    let pos = buf.indexOf(sep);
    while (pos >= 0) {
        let start = pos + sep.length;
        if (buf.slice(start, start + 2).toString() === '--') break;
        if (buf.slice(start, start + 2).toString() === '\r\n') start += 2;
        const headEnd = buf.indexOf('\r\n\r\n', start);
        if (headEnd < 0) break;
        const head = buf.slice(start, headEnd).toString('utf8');
        const next = buf.indexOf(sep, headEnd + 4);
        if (next < 0) break;
        let end = next;
        if (buf[end - 2] === 13 && buf[end - 1] === 10) end -= 2;
        const data = buf.slice(headEnd + 4, end);
        const name = (/name="([^"]*)"/i.exec(head) || [])[1];
        const filename = (/filename="([^"]*)"/i.exec(head) || [])[1];
        const type = (/content-type:\s*([^\r\n]+)/i.exec(head) || [])[1];
        if (name !== undefined) {
            if (filename !== undefined) files[name] = { name, filename, type, data };
            else fields[name] = data.toString('utf8');
        }
        pos = next;
    }
    return { fields, files };
}

async function parseBody(req) {
    if (req.method === 'GET' || req.method === 'HEAD') return { fields: {}, files: {} };
    const buf = await readAll(req);
    const type = String(req.headers['content-type'] || '');
    const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(type);
    if (/multipart\/form-data/i.test(type) && m) return parseMultipart(buf, m[1] || m[2]);
    const text = buf.toString('utf8').trim();
    if (!text) return { fields: {}, files: {} };
    if (text.startsWith('{')) {
        try {
            const obj = JSON.parse(text);
            return { fields: obj && typeof obj === 'object' ? obj : {}, files: {} };
        } catch (e) { /* falls through to form parsing */ }
    }
    if (text.startsWith('[')) {
        try { return { fields: { list: JSON.parse(text) }, files: {} }; } catch (e) { /* form */ }
    }
    return { fields: Object.fromEntries(new URLSearchParams(text)), files: {} };
}

function parse(data) {
    if (data && typeof data === 'object') return data;
    try { return JSON.parse(String(data)); } catch (e) { return {}; }
}
function field(data, name) {
    return parse(data)[name];
}

server.listen(PORT, HOST, () => {
    log('backend stand-in listening on http://' + HOST + ':' + PORT);
});

function stop() {
    io.close();
    server.close(() => process.exit(0));
    setTimeout(() => process.exit(0), 1000).unref();
}
process.on('SIGTERM', stop);
process.on('SIGINT', stop);
