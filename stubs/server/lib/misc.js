// Stands in for the app's backend: stickers, GIF and picture suggestions drawn from the pictures
// users have posted, topic suggestions, link shares, share tasks, phone top-up and beans.
'use strict';

const state = require('./state');
const { fail } = require('./envelope');

const int = state.intOf;

function need(ctx) {
    return ctx.me || null;
}

function pieces(answer) {
    return String(answer || '').split('||').filter((x) => x).map((text) => {
        let json = null;
        if (text.trim().startsWith('{')) {
            try { json = JSON.parse(text); } catch (e) { json = null; }
        }
        return { text, json };
    });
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
function userTopics(p, ctx) {
    const me = need(ctx);
    if (!me) return fail(401, '请先登录');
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

function sharedWeibo(p, ctx) {
    const me = need(ctx);
    if (!me) return fail(401, '请先登录');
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
function dailyShare(p, ctx) {
    const me = need(ctx);
    if (!me) return fail(401, '请先登录');
    const day = new Date().toISOString().slice(0, 10);
    if (me.sharedOn === day) return fail(8013, '今天的分享任务已完成');
    me.sharedOn = day;
    return { beans: give(me.uid, 3) };
}

// Newcomer task: visiting a group for the first time rewards once per group.
function newcomerTaste(p, ctx) {
    const me = need(ctx);
    const g = state.groups.get(String(p.group || ''));
    if (!me) return fail(401, '请先登录');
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

function beanGet(p, ctx) {
    const me = need(ctx);
    if (!me) return fail(401, '请先登录');
    return { total_bean: state.wallet(me.uid).beans || 0, beans: state.wallet(me.uid).beans || 0 };
}

// POST /wallet/user/phone/charge {uid, phone, amount}: a phone top-up paid from the balance.
function phoneCharge(p, ctx) {
    const me = need(ctx);
    if (!me) return fail(401, '请先登录');
    const phone = String(p.phone || '');
    const amount = Number(p.amount || p.money || 0);
    if (!/^1\d{10}$/.test(phone)) return fail(6101, '请输入正确的手机号');
    if (![10, 20, 30, 50, 100].includes(amount)) return fail(6102, '充值金额不正确');
    const w = state.wallet(me.uid);
    if (Math.round(w.money * 100) < amount * 100) return fail(6103, '余额不足');
    w.money = Math.round((w.money - amount) * 100) / 100;
    if (!state.charges) state.charges = [];
    state.charges.push({ uid: me.uid, phone, amount, created_at: state.now() });
    return { total_money: w.money, phone, amount };
}

// Group picture albums: cover image and picture counts.
function pictureInfo(p, ctx) {
    const g = state.groups.get(String(p.group || ''));
    if (!g) return fail(8001, '小组不存在');
    const pics = [...state.legos.values()].filter((l) => !l.deleted && l.groups.includes(g.id) && l.cover);
    return { cover: g.albumCover || (pics[0] ? pics[0].cover : ''), count: pics.length, images: pics.slice(0, 30).map((l) => ({ lego_id: l.id, src: l.cover })) };
}

function pictureCover(p, ctx) {
    const me = need(ctx);
    const g = state.groups.get(String(p.group || ''));
    if (!g) return fail(8001, '小组不存在');
    if (!me || !(g.host === me.uid || g.managers.has(me.uid))) return fail(8004, '只有组长和管理员可以设置');
    g.albumCover = String(p.image || p.cover || p.url || '');
    return { cover: g.albumCover };
}

// Third-party content sources a group follows (by platform and account).
function sourceObserve(on) {
    return (p, ctx) => {
        const me = need(ctx);
        const g = state.groups.get(String(p.observer_group || ''));
        if (!g || !me || !(g.host === me.uid || g.managers.has(me.uid))) return fail(8004, '只有组长和管理员可以设置');
        if (!g.sources) g.sources = [];
        const key = String(p.type || '') + ':' + String(p.third_uid || '');
        g.sources = g.sources.filter((s) => s.key !== key);
        if (on) g.sources.push({ key, type: String(p.type || ''), third_uid: String(p.third_uid || ''), name: String(p.name || '') });
        return { sources: g.sources };
    };
}

module.exports = {
    '/lego/engine/neighbors': neighbors,
    '/legobot/images/find': imagesFind,
    '/legobot/user/topic/get': userTopics,
    '/chatbot/image/battle/candidate/all/list': stickers,
    '/third/share': thirdShare,
    '/third/share/link/title/fetch': linkTitle,
    '/share/from/third/party/by/text': moreArticles,
    '/share/shared_weibo/post': sharedWeibo,
    '/thumbnail/task/post': thumbnailTask,
    '/group/task/daily/share/post': dailyShare,
    '/group/task/newcommer/taste/group/task/post': newcomerTaste,
    '/wallet/user/bean/get': beanGet,
    '/wallet/user/phone/charge': phoneCharge,
    '/group/picture/info/get': pictureInfo,
    '/group/picture/cover/image/post': pictureCover,
    '/group/third/source/observe': sourceObserve(true),
    '/group/third/source/unobserve': sourceObserve(false),
};
