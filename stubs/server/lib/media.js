// Stands in for the app's backend: upload tokens, the upload endpoint the storage stand-in posts
// to, files served back, the pictures, QR codes and pages the app names by URL; stickers, GIF and
// picture suggestions drawn from the pictures users posted, topic suggestions, link shares,
// share tasks, phone top-up, beans and content sources.
'use strict';

const crypto = require('crypto');
const zlib = require('zlib');
const state = require('./state');
const { fail } = state;
const int = state.intOf;
const auth = state.auth;
const pieces = state.pieces;
const qrcode = require('qrcode-generator');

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

// GET /qrcode?text= : a QR code PNG of the text (black modules, 4-module quiet zone, 6 px each).
function qrcodePng(p, ctx) {
    const text = String(p.text || '');
    if (!text) return fail(400, '缺少内容');
    const qr = qrcode(0, 'M');
    qr.addData(text, 'Byte');
    qr.make();
    const n = qr.getModuleCount();
    const scale = 6;
    const size = (n + 8) * scale;
    const raw = Buffer.alloc(size * (1 + size * 3), 255);
    for (let y = 0; y < size; y++) {
        raw[y * (1 + size * 3)] = 0;
        for (let x = 0; x < size; x++) {
            const mx = Math.floor(x / scale) - 4;
            const my = Math.floor(y / scale) - 4;
            if (mx >= 0 && my >= 0 && mx < n && my < n && qr.isDark(my, mx)) {
                raw.fill(0, y * (1 + size * 3) + 1 + x * 3, y * (1 + size * 3) + 4 + x * 3);
            }
        }
    }
    const png = encodePng(size, size, raw);
    ctx.res.writeHead(200, { 'Content-Type': 'image/png', 'Content-Length': png.length });
    ctx.res.end(png);
}

// The address of the QR picture for a text, on the image host the app sends here.
function qrcodeUrl(text) {
    return 'https://image.example/qrcode?text=' + encodeURIComponent(text);
}

function solidPng(w, h, r, g, b) {
    const row = Buffer.alloc(1 + w * 3);
    for (let x = 0; x < w; x++) { row[1 + x * 3] = r; row[2 + x * 3] = g; row[3 + x * 3] = b; }
    return encodePng(w, h, Buffer.concat(Array(h).fill(row)));
}

// RGB, 8 bits a channel; raw holds each row with its filter byte (0).
function encodePng(w, h, raw) {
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

// Every picture posted so far, with the text that went with it: posts' answers and chat
// messages' data.
function postedPictures() {
    const out = [];
    const collect = (body, at) => {
        const ps = pieces(body);
        const text = ps.filter((x) => !x.json).map((x) => x.text).join(' ');
        for (const x of ps) if (x.json && x.json.src) out.push({ text, item: x.text, src: x.json.src, at });
    };
    for (const l of state.legos.values()) if (!l.deleted) collect(l.answer, l.created_at);
    for (const m of state.messages) {
        if (!m.withdrawn && m.contentObj && typeof m.contentObj.data === 'string') collect(m.contentObj.data, m.created_at);
    }
    return out.sort((a, b) => b.at - a.at);
}

function similarity(tags, text) {
    if (!tags.length) return 0;
    return tags.filter((t) => t && text.includes(t)).length / tags.length;
}

// POST /lego/engine/neighbors {C: '["tag"]', size, threshold}: pictures whose text matches the tag.
function neighbors(p) {
    let tags = p.C;
    if (typeof tags === 'string') {
        try { tags = JSON.parse(tags); } catch (e) { tags = [tags]; }
    }
    tags = (Array.isArray(tags) ? tags : []).map(String);
    const threshold = Number(p.threshold || 0);
    const rows = postedPictures().map((x) => ({ x, score: similarity(tags, x.text) }))
        .filter((r) => r.score >= threshold && r.score > 0)
        .slice(0, int(p.size) || 15)
        .map(({ x, score }) => ({ R: (x.text || tags[0] || '') + '||' + x.item, score }));
    return rows;
}

// POST /legobot/images/find {text}: pictures matching the words typed.
function imagesFind(p) {
    const text = String(p.text || '').trim();
    if (!text) return fail(400, '请输入文字');
    const words = text.split(/\s+/);
    const list = postedPictures().filter((x) => words.some((w) => x.text.includes(w))).slice(0, 20)
        .map((x) => ({ R: x.item }));
    return { list };
}

// GET /legobot/user/topic/get : topics of the user's groups, hottest first.
function userTopics(p, ctx, me) {
    const mine = [...state.groups.values()].filter((g) => g.members.has(me.uid));
    const ids = new Set(mine.flatMap((g) => g.topics));
    const list = [...ids].map((id) => state.topics.get(id)).filter(Boolean)
        .sort((a, b) => [...b.scores.values()].reduce((s, v) => s + v, 0) - [...a.scores.values()].reduce((s, v) => s + v, 0))
        .map((t) => ({ R: '#' + t.text + '#', topic_id: t.id }));
    return { list };
}

// GET /chatbot/image/battle/candidate/all/list : the sticker catalogue, by set.
function stickers() {
    const sets = new Map();
    for (const s of state.stickers || []) {
        if (!sets.has(s.set)) sets.set(s.set, []);
        sets.get(s.set).push({ url: s.url, thumb: s.thumb || s.url, name: s.name });
    }
    return [...sets.entries()].map(([subName, list]) => ({ subName, list }));
}

// Link shares: a link becomes a news piece ("R") with its host as title.
const shares = [];

function linkPiece(url) {
    let u;
    try { u = new URL(url); } catch (e) { return null; }
    return { title: u.host + u.pathname.replace(/\/$/, ''), url: u.href, source_name: u.host };
}

function thirdShare(p, ctx) {
    const text = String(p.text || p.url || '');
    const piece = linkPiece(text);
    if (!piece) return { C: '未知的分享', R: text, id: 0 };
    const share = { id: shares.length + 1, uid: ctx.me ? ctx.me.uid : 0, url: piece.url, piece, created_at: state.now() };
    shares.push(share);
    return { C: '链接分享', R: JSON.stringify(piece), id: share.id, title: piece.title, url: piece.url };
}

function linkTitle(p) {
    const piece = linkPiece(String(p.url || p.text || ''));
    if (!piece) return fail(400, '链接无效');
    return piece;
}

// POST /share/from/third/party/by/text {text}: earlier link shares matching the text.
function moreArticles(p) {
    const text = String(p.text || '');
    const list = shares.filter((s) => !text || s.url.includes(text) || s.piece.title.includes(text))
        .slice(-20).reverse().map((s) => ({ id: s.id, R: JSON.stringify(s.piece), C: '链接分享' }));
    return { list };
}

function sharedWeibo(p, ctx, me) {
    state.track(me.uid, 'shared_weibo', { shared_dialog_id: p.shared_dialog_id });
    return { shared_dialog_id: p.shared_dialog_id };
}

// POST /thumbnail/task/post {id}: a share-card picture for a post, served as a generated PNG.
function thumbnailTask(p) {
    const id = String(p.id || '');
    if (!id) return fail(400, '缺少内容编号');
    return { id, url: 'https://image.example/thumbnail/' + encodeURIComponent(id) + '.png' };
}

// Share task: one reward per day.
function dailyShare(p, ctx, me) {
    const day = new Date().toISOString().slice(0, 10);
    if (me.sharedOn === day) return fail(8013, '今天的分享任务已完成');
    me.sharedOn = day;
    return { beans: give(me.uid, 3) };
}

// Newcomer task: visiting a group for the first time rewards once per group.
function newcomerTaste(p, ctx, me) {
    const g = state.groups.get(String(p.group || ''));
    if (!g) return fail(8001, '小组不存在');
    if (!me.tasted) me.tasted = new Set();
    if (me.tasted.has(g.id)) return { beans: give(me.uid, 0) };
    me.tasted.add(g.id);
    return { beans: give(me.uid, 5) };
}

function give(uid, n) {
    const w = state.wallet(uid);
    w.beans = (w.beans || 0) + n;
    return { total_bean: w.beans, total_bean_delta: n };
}

function beanGet(p, ctx, me) {
    return { total_bean: state.wallet(me.uid).beans || 0, beans: state.wallet(me.uid).beans || 0 };
}

// POST /wallet/user/phone/charge {uid, phone, amount}: a phone top-up paid from the balance.
function phoneCharge(p, ctx, me) {
    const phone = String(p.phone || '');
    const amount = Number(p.amount || p.money || 0);
    if (!/^1\d{10}$/.test(phone)) return fail(6101, '请输入正确的手机号');
    if (![5, 10, 20, 30, 50, 100].includes(amount)) return fail(6102, '充值金额不正确');
    const w = state.wallet(me.uid);
    if (Math.round(w.money * 100) < amount * 100) return fail(6103, '余额不足');
    w.money = Math.round((w.money - amount) * 100) / 100;
    if (!state.charges) state.charges = [];
    state.charges.push({ uid: me.uid, phone, amount, created_at: state.now() });
    return { total_money: w.money, phone, amount };
}

// Third-party content sources a group follows (by platform and account).
function sourceObserve(on) {
    return auth((p, ctx, me) => {
        const g = state.groups.get(String(p.observer_group || ''));
        if (!g || !(g.host === me.uid || g.managers.has(me.uid))) return fail(8004, '只有组长和管理员可以设置');
        if (!g.sources) g.sources = [];
        const key = String(p.type || '') + ':' + String(p.third_uid || '');
        g.sources = g.sources.filter((s) => s.key !== key);
        if (on) g.sources.push({ key, type: String(p.type || ''), third_uid: String(p.third_uid || ''), name: String(p.name || '') });
        return { sources: g.sources };
    });
}

module.exports = {
    routes: {
        '/qrcode': qrcodePng,
        '/share': sharePage,
        '/store': storePage,
        '/token/get': tokenGet,
        '/upload': upload,
        '/thirdapi/url/info/extract': urlInfo,
        '/lego/engine/neighbors': neighbors,
        '/legobot/images/find': imagesFind,
        '/legobot/user/topic/get': auth(userTopics),
        '/chatbot/image/battle/candidate/all/list': stickers,
        '/third/share': thirdShare,
        '/third/share/link/title/fetch': linkTitle,
        '/share/from/third/party/by/text': moreArticles,
        '/share/shared_weibo/post': auth(sharedWeibo),
        '/thumbnail/task/post': thumbnailTask,
        '/group/task/daily/share/post': auth(dailyShare),
        '/group/task/newcommer/taste/group/task/post': auth(newcomerTaste),
        '/wallet/user/bean/get': auth(beanGet),
        '/wallet/user/phone/charge': auth(phoneCharge),
        '/group/third/source/observe': sourceObserve(true),
        '/group/third/source/unobserve': sourceObserve(false),
    },
    serve, servePicture, servePage, serveNotFound, files, qrcodeUrl,
};
