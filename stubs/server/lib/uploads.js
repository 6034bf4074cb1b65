// Stands in for the app's backend: upload tokens, the upload endpoint the storage stand-in posts
// to, files served back, and the pictures and pages the app names by URL.
'use strict';

const crypto = require('crypto');
const zlib = require('zlib');
const state = require('./state');
const { fail } = require('./envelope');

const files = new Map();      // key -> {data, type, name, uid, created_at}
const upTokens = new Map();   // uptoken -> {uid, bucket, expires}

// GET /token/get?bucket_name=image|video|file|audio -> domain (host/path the app prefixes with
// https://) and an upload token the /upload endpoint accepts for an hour.
function tokenGet(p, ctx) {
    const bucket = String(p.bucket_name || 'image');
    const uptoken = bucket + ':' + crypto.randomBytes(12).toString('hex');
    upTokens.set(uptoken, { uid: ctx.me ? ctx.me.uid : 0, bucket, expires: state.now() + 3600 * 1000 });
    return { domain: 'files.example/files', uptoken, bucket_name: bucket };
}

// POST /upload multipart: token, key (optional), file. Answers {"key","hash"} like the storage
// service does, not the app envelope.
function upload(p, ctx) {
    const token = String(p.token || '');
    const up = upTokens.get(token);
    const user = state.tokens.has(token) ? state.users.get(state.tokens.get(token)) : null;
    if (!(up && up.expires > state.now()) && !user) {
        send(ctx.res, 401, { error: 'invalid upload token' });
        return;
    }
    const file = ctx.files.file || Object.values(ctx.files)[0];
    if (!file) {
        send(ctx.res, 400, { error: 'no file' });
        return;
    }
    const hash = crypto.createHash('sha1').update(file.data).digest('hex');
    const key = p.key ? String(p.key) : hash;
    files.set(key, {
        data: file.data, type: file.type || guessType(file.filename || key), name: file.filename || key,
        uid: up ? up.uid : user.uid, created_at: state.now(),
    });
    state.log('upload', key, file.data.length + ' bytes');
    send(ctx.res, 200, { key, hash, size: file.data.length, url: 'https://files.example/files/' + encodeURIComponent(key) });
}

function serve(key, res) {
    const f = files.get(key);
    if (!f) return serveNotFound(res);
    res.writeHead(200, {
        'Content-Type': f.type, 'Content-Length': f.data.length,
        'Content-Disposition': 'inline; filename="' + encodeURIComponent(f.name) + '"',
    });
    res.end(f.data);
}

function guessType(name) {
    const ext = (/\.([a-z0-9]+)$/i.exec(name) || [])[1] || '';
    return {
        png: 'image/png', jpg: 'image/jpeg', jpeg: 'image/jpeg', gif: 'image/gif', webp: 'image/webp',
        mp4: 'video/mp4', amr: 'audio/amr', mp3: 'audio/mpeg', wav: 'audio/wav', txt: 'text/plain',
        pdf: 'application/pdf',
    }[ext.toLowerCase()] || 'application/octet-stream';
}

// A solid-colour PNG for a picture path that was never uploaded (default avatars, covers, icons);
// the colour follows from the path, so each default looks the same every time.
function servePicture(path, res) {
    const name = path.replace(/^\//, '');
    if (files.has(name)) return serve(name, res);
    const h = crypto.createHash('md5').update(path).digest();
    const png = solidPng(64, 64, 80 + (h[0] % 150), 80 + (h[1] % 150), 80 + (h[2] % 150));
    res.writeHead(200, { 'Content-Type': 'image/png', 'Content-Length': png.length });
    res.end(png);
}

function solidPng(w, h, r, g, b) {
    const row = Buffer.alloc(1 + w * 3);
    for (let x = 0; x < w; x++) { row[1 + x * 3] = r; row[2 + x * 3] = g; row[3 + x * 3] = b; }
    const raw = Buffer.concat(Array(h).fill(row));
    const ihdr = Buffer.alloc(13);
    ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4);
    ihdr[8] = 8; ihdr[9] = 2; ihdr[10] = 0; ihdr[11] = 0; ihdr[12] = 0;
    return Buffer.concat([
        Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
        chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0)),
    ]);
}

const CRC_TABLE = (() => {
    const t = new Int32Array(256);
    for (let n = 0; n < 256; n++) {
        let c = n;
        for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
        t[n] = c;
    }
    return t;
})();

function chunk(type, data) {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(data.length);
    const td = Buffer.concat([Buffer.from(type), data]);
    let c = -1;
    for (const byte of td) c = CRC_TABLE[(c ^ byte) & 0xff] ^ (c >>> 8);
    const crc = Buffer.alloc(4);
    crc.writeInt32BE(c ^ -1);
    return Buffer.concat([len, td, crc]);
}

// In-app web pages (/page/*.html, group cards, votes): a small page naming what was asked for.
function servePage(path, query, res) {
    const title = path.replace(/^\//, '').replace(/\.html?$/, '');
    const items = [...query.entries()].map(([k, v]) => '<li>' + esc(k) + ': ' + esc(v) + '</li>').join('');
    const html = '<!doctype html><html><head><meta charset="utf-8"><title>' + esc(title) + '</title></head>'
        + '<body><h3>' + esc(title) + '</h3><ul>' + items + '</ul></body></html>';
    res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' });
    res.end(html);
}

function esc(s) {
    return String(s).replace(/[&<>"]/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' }[c]));
}

function serveNotFound(res) {
    res.writeHead(404, { 'Content-Type': 'text/plain' });
    res.end('not found');
}

function send(res, status, obj) {
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(obj));
}

// Link preview for a chat link message: "code" is the typed text; the first URL in it is
// described from the URL itself (nothing is fetched from outside).
function urlInfo(p) {
    const text = String(p.code || p.url || '');
    const m = /https?:\/\/[^\s]+/i.exec(text);
    if (!m) return fail(400, '没有找到链接');
    let host;
    try { host = new URL(m[0]).host; } catch (e) { return fail(400, '链接无效'); }
    const path = new URL(m[0]).pathname.replace(/\/$/, '');
    return { title: host + path, url: m[0], original_text: text, source_name: host, img: '' };
}

// GET /share/?id= : the share page of a post, showing its text; /store/ : the store page.
function sharePage(p, ctx) {
    const l = state.legos.get(parseInt(p.id, 10));
    const text = l && !l.deleted
        ? l.answer.split('||').filter((x) => !x.trim().startsWith('{')).join(' ') : '内容不存在或已被删除';
    const author = l ? (state.users.get(l.uid) || {}).name || '' : '';
    const html = '<!doctype html><html><head><meta charset="utf-8"><title>分享</title></head><body>'
        + '<h3>' + esc(author) + '</h3><p>' + esc(text) + '</p></body></html>';
    ctx.res.writeHead(l ? 200 : 404, { 'Content-Type': 'text/html; charset=utf-8' });
    ctx.res.end(html);
}

function storePage(p, ctx) {
    servePage('/store', ctx.query, ctx.res);
}

module.exports = {
    routes: {
        '/share': sharePage,
        '/store': storePage,
        '/token/get': tokenGet,
        '/upload': upload,
        '/thirdapi/url/info/extract': urlInfo,
    },
    serve, servePicture, servePage, serveNotFound, files,
};
