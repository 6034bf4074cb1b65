// Stands in for the app's backend (every https://*.example host) on 127.0.0.1. It keeps users,
// rooms, messages, groups, posts, the wallet and uploads in memory, answers the HTTP paths the
// app calls, and runs the Socket.IO server the app's socket (io.socket client 2.x) talks to.
// Start: node server.js   (port from env PORT, default 8900; host from env HOST, default 127.0.0.1)
'use strict';

const http = require('http');
const { Server } = require('socket.io');
const state = require('./lib/state');
const { reply } = require('./lib/envelope');
const { parseBody } = require('./lib/body');
const uploads = require('./lib/uploads');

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
addRoutes(require('./lib/misc'));
addRoutes(uploads.routes);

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
            return uploads.serve(decodeURIComponent(path.slice('/files/'.length)), res);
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
        if (/\.(png|jpe?g|gif|webp)$/i.test(path)) return uploads.servePicture(path, res);
        if (/\.html?$/i.test(path)) return uploads.servePage(path, url.searchParams, res);
        if (/\.apk$/i.test(path)) return uploads.serveNotFound(res);
        log(req.method, path, 'unknown path');
        reply(res, { __err: true, code: 404, msg: '接口不存在' }, 404);
    } catch (e) {
        log('error on', path, e && e.stack);
        reply(res, { __err: true, code: 500, msg: '服务器错误' }, 500);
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
