// Stands in for the app's backend: community groups (join rules with a cipher code on private
// and invisible groups, members, roles, sign-in, gifts and rankings), posts ("legos") with
// comments, likes, favourites, top/select/audit, the feeds built from them, topics and
// favourite articles.
'use strict';

const crypto = require('crypto');
const state = require('./state');
const { fail } = state;
const auth = state.auth;
const pieces = state.pieces;

const int = state.intOf;

function toList(v) {
    if (Array.isArray(v)) return v;
    if (typeof v === 'string' && v.trim().startsWith('[')) {
        try { return JSON.parse(v); } catch (e) { return []; }
    }
    return v === undefined || v === null || v === '' ? [] : String(v).split(',');
}

// ---- groups ----

function createGroup(host, p) {
    const id = String(p.group || p.id || 'g' + state.next('group'));
    const g = {
        id, host: host.uid, name: String(p.name || host.name + '的小组'), desc: String(p.desc || ''),
        avatar: String(p.avatar || 'https://image.example/default_group_avatar_' + id + '.png'),
        background: String(p.background || 'https://image.example/default/group_default_bg.png'),
        visibility: String(p.visibility || 'PUBLIC'), cipher: String(p.cipher || p.visibility_code || ''),
        members_visibility: 'PUBLIC', joined_visibility: 'PUBLIC', location: null, style: {},
        category: String(p.category || '综合'), members: new Map([[host.uid, state.now()]]),
        managers: new Set(), scores: new Map(), signins: new Map(), visitors: new Map(),
        topped: [], selected: new Set(), topics: [], parent: '', children: new Set(), observed: new Set(),
        userTop: new Set(), created_at: state.now(), bean: 0, space: !!p.space,
    };
    if (g.visibility !== 'PUBLIC' && !g.cipher) g.cipher = String(crypto.randomInt(100000, 1000000));
    state.groups.set(id, g);
    return g;
}

// A user's personal space: the one group whose page the app shows as that user's (it has a host).
function groupOfHost(uid) {
    return [...state.groups.values()].find((g) => g.space && g.host === uid) || null;
}

function spaceOf(user) {
    return groupOfHost(user.uid) || createGroup(user, { name: user.name + '的空间', space: true });
}

function joinedGroups(uid) {
    return [...state.groups.values()].filter((g) => g.members.has(uid));
}

function groupView(g, me) {
    const uid = me ? me.uid : 0;
    const joined = g.members.has(uid);
    const legos = [...state.legos.values()].filter((l) => l.groups.includes(g.id) && !l.deleted);
    return {
        group: g.id, id: g.id, name: g.name, desc: g.desc, avatar: g.avatar, background: g.background,
        category_background: g.background, created_at: g.created_at, visibility: g.visibility,
        members_visibility: g.members_visibility, joined_visibility: g.joined_visibility,
        size: g.members.size, total: legos.length, count: g.managers.size + 1,
        members: [...g.members.keys()].slice(0, 20).map(state.userView).filter(Boolean),
        active_members: [...g.scores.entries()].sort((a, b) => b[1] - a[1]).slice(0, 5).map(([u]) => state.userView(u)),
        // host only on a personal space; a group's owner is its first auditor, managers are examiners.
        host: g.space ? state.userView(g.host) : null, holder: state.userView(g.host), joined, subscribe: joined ? 1 : 0,
        auditors: [g.host, ...g.managers].map(state.userView).filter(Boolean),
        examiners: [...g.managers].map(state.userView).filter(Boolean),
        unread_count: 0, unaudited_count: legos.filter((l) => l.audit === 'PENDING').length,
        remain_auditor_count: Math.max(0, 3 - g.managers.size),
        room_expert_count: [...state.rooms.values()].filter((r) => r.group === g.id).length,
        location: g.location || {}, audited: isAdmin(g, uid), topped_at: g.userTop.has(uid) ? 1 : 0,
        topics: g.topics.map((t) => topicView(state.topics.get(t))).filter(Boolean),
        topic: g.notice || '', style: g.style, lego_count: legos.length, bean: g.bean,
        parent_group: g.parent, child_groups: [...g.children],
        overviews: legos.slice(-3).map((l) => ({ lego_id: l.id, cover_img: l.cover || '', src: l.cover || '' })),
    };
}

function emptyGroupView(user) {
    return { group: '', name: '', desc: '', avatar: '', background: '', host: state.userView(user), size: 0, total: 0, count: 0, joined: false };
}

function groupOf(p) {
    return state.groups.get(String(p.group || p.group_id || p.id || ''));
}

function isAdmin(g, uid) {
    return g.host === uid || g.managers.has(uid);
}

function groupGet(p, ctx) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    if (ctx.me) g.visitors.set(ctx.me.uid, state.now());
    return Object.assign(groupView(g, ctx.me), { group_info: groupView(g, ctx.me) });
}

// POST /group/post {founder_uid, name, desc, visibility, ...}
function groupPost(p, ctx, me) {
    const name = String(p.name || '').trim();
    if (!name) return fail(8002, '小组名称不能为空');
    if ([...state.groups.values()].some((g) => g.name === name)) return fail(8003, '小组名称已被占用');
    const g = createGroup(me, p);
    return { group: groupView(g, me), group_id: g.id };
}

// Field edits by the host or a manager.
function groupPut(fields) {
    return auth((p, ctx, me) => {
        const g = groupOf(p);
        if (!g) return fail(8001, '小组不存在');
        if (!isAdmin(g, me.uid)) return fail(8004, '只有组长和管理员可以修改');
        for (const f of fields) {
            if (p[f] === undefined) continue;
            if (f === 'name') {
                const name = String(p.name).trim();
                if (!name) return fail(8002, '小组名称不能为空');
                if ([...state.groups.values()].some((x) => x !== g && x.name === name)) return fail(8003, '小组名称已被占用');
                g.name = name;
            } else if (f === 'visibility') {
                g.visibility = String(p.visibility);
                if (g.visibility !== 'PUBLIC' && !g.cipher) g.cipher = String(crypto.randomInt(100000, 1000000));
            } else if (f === 'visibility_code' || f === 'cipher') {
                g.cipher = String(p[f]);
            } else if (f === 'style') {
                g.style = typeof p.style === 'object' ? p.style : { bg: p.bg, highlight: p.highlight };
            } else if (f === 'location' || f === 'address') {
                g.location = typeof p[f] === 'object' ? p[f] : { address: String(p[f]) };
            } else {
                g[f] = String(p[f]);
            }
        }
        return { group: groupView(g, me) };
    });
}

// GET /group/join?group=&uid=&visibility_code= : private and invisible groups need the cipher.
function join(p, ctx, me) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    if (g.members.has(me.uid)) return { group: groupView(g, me), joined: true };
    if (g.visibility !== 'PUBLIC' && String(p.visibility_code || '') !== g.cipher) return fail(8005, '暗号不正确');
    g.members.set(me.uid, state.now());
    if (g.host !== me.uid) state.notify(g.host, 'group_member_add', { group: g.id, group_name: g.name, user: state.userView(me), text: '加入了「' + g.name + '」' });
    return { group: groupView(g, me), joined: true };
}

function leave(p, ctx, me) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    if (!g.members.has(me.uid)) return fail(8006, '你不是小组成员');
    if (g.host === me.uid) return fail(8007, '组长不能退出自己的小组');
    g.members.delete(me.uid);
    g.managers.delete(me.uid);
    return { group: groupView(g, me), joined: false };
}

// GET /group/cipher/get/by/uid?group=&uid= : the cipher, for the group's host and managers.
function cipherGet(p, ctx, me) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    if (!isAdmin(g, me.uid)) return fail(8004, '只有组长和管理员可以查看暗号');
    return { cipher: g.cipher, visibility_code: g.cipher, visibility: g.visibility };
}

function holderTake(p, ctx, me) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    if (!g.members.has(me.uid)) return fail(8006, '你不是小组成员');
    const hostLast = Math.max(0, ...[...state.legos.values()].filter((l) => l.uid === g.host && l.groups.includes(g.id)).map((l) => l.created_at));
    if (g.host !== me.uid && state.now() - Math.max(hostLast, g.created_at) < 7 * 24 * 3600 * 1000) {
        return fail(8008, '组长最近一周还很活跃，暂时不能申请');
    }
    g.host = me.uid;
    return { group: groupView(g, me) };
}

function listOf(groups, me, p) {
    const offset = int(p.offset);
    const limit = int(p.limit) || 20;
    const rows = groups.slice(offset, offset + limit).map((g) => groupView(g, me));
    return { list: rows, groups: rows, total: groups.length };
}

function search(p, ctx) {
    const kw = String(p.keywords || p.text || '').trim().toLowerCase();
    if (!kw) return fail(400, '请输入关键词');
    const list = [...state.groups.values()].filter((g) => g.visibility !== 'INVISIBLE'
        && (g.name.toLowerCase().includes(kw) || g.desc.toLowerCase().includes(kw) || g.id === kw));
    // The search callers read "result" as an array of groups.
    return listOf(list, ctx.me, p).list;
}

// GET /group/user/search?keywords=&other_uid= : one user's groups by role, filtered by keyword.
function userSearch(p, ctx) {
    const user = state.users.get(int(p.other_uid)) || ctx.me;
    if (!user) return fail(401, '请先登录');
    const kw = String(p.keywords || '').toLowerCase();
    const mine = joinedGroups(user.uid).filter((g) => !kw || g.name.toLowerCase().includes(kw));
    const v = (g) => groupView(g, ctx.me);
    return {
        hosted_groups: mine.filter((g) => g.host === user.uid).map(v),
        audited_groups: mine.filter((g) => g.managers.has(user.uid)).map(v),
        topped_groups: mine.filter((g) => g.userTop.has(user.uid)).map(v),
        joined_groups: mine.filter((g) => g.host !== user.uid).map(v),
        joined_count: mine.length,
    };
}

// Categories as an array: name, group count and the newest post's text as top_post.
function categories() {
    const counts = new Map();
    for (const g of state.groups.values()) if (g.visibility !== 'INVISIBLE') counts.set(g.category, (counts.get(g.category) || 0) + 1);
    return [...counts.entries()].map(([name, count]) => {
        const ids = new Set([...state.groups.values()].filter((g) => g.category === name).map((g) => g.id));
        const top = [...state.legos.values()].filter((l) => !l.deleted && l.groups.some((x) => ids.has(x))).sort((a, b) => b.id - a.id)[0];
        return { name, count, is_show: true, top_post: top ? summary(top.answer) : '' };
    });
}

function summary(answer) {
    const t = pieces(answer).find((x) => !x.json);
    if (t) return t.text.slice(0, 40);
    const titled = pieces(answer).find((x) => x.json && x.json.title);
    return titled ? String(titled.json.title).slice(0, 40) : '';
}

// Group members, by score (activity) or joined time.
function membersByScore(p, ctx) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    const offset = int(p.offset);
    const limit = int(p.limit) || 20;
    const rows = [...g.members.keys()].sort((a, b) => (g.scores.get(b) || 0) - (g.scores.get(a) || 0))
        .slice(offset, offset + limit)
        .map((u) => Object.assign(state.userView(u), {
            score: g.scores.get(u) || 0, role: g.host === u ? 'HOST' : g.managers.has(u) ? 'MANAGER' : 'MEMBER',
            created_at: g.members.get(u),
        }));
    return { list: rows, total: g.members.size };
}

// Candidates for a group's chat room: the group's members not in the room (when one is named),
// oldest first; the list pages by joined time (start_created_at and on), the search by offset
// over the names holding the keywords.
function candidates(g, p) {
    const room = state.rooms.get(String(p.room || ''));
    return [...g.members.entries()].filter(([u]) => !(room && room.members.includes(u)))
        .sort((a, b) => a[1] - b[1]).map(([u, t]) => Object.assign(state.userView(u), { created_at: t }));
}

function candidateList(p) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    const rows = candidates(g, p).filter((m) => m.created_at >= int(p.start_created_at));
    return { candidate_members: rows.slice(0, int(p.limit) || 20) };
}

function candidateSearch(p) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    const offset = int(p.offset);
    const rows = candidates(g, p).filter((m) => m.name.includes(String(p.keywords || '')));
    return { candidate_members: rows.slice(offset, offset + (int(p.limit) || 20)) };
}

function memberStatus(p, ctx) {
    const g = groupOf(p);
    const uid = int(p.uid) || (ctx.me && ctx.me.uid);
    if (!g) return fail(8001, '小组不存在');
    return {
        joined: g.members.has(uid), created_at: g.members.get(uid) || 0,
        role: g.host === uid ? 'HOST' : g.managers.has(uid) ? 'MANAGER' : g.members.has(uid) ? 'MEMBER' : 'NONE',
        score: g.scores.get(uid) || 0,
    };
}

function userTop(on) {
    return auth((p, ctx, me) => {
        const g = groupOf(p);
        if (!g || !g.members.has(me.uid)) return fail(8006, '你不是小组成员');
        if (on) g.userTop.add(me.uid); else g.userTop.delete(me.uid);
        return { group: groupView(g, me) };
    });
}

function recentVisitors(p) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    const visitors = [...g.visitors.entries()].sort((a, b) => b[1] - a[1]).slice(0, int(p.limit) || 20)
        .map(([u, t]) => Object.assign(state.userView(u), { visited_at: t }));
    return { visitors, list: visitors };
}

// Neighbours: other groups sharing the most members.
function neighbors(p, ctx) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    const list = [...state.groups.values()].filter((x) => x !== g && x.visibility === 'PUBLIC')
        .map((x) => ({ x, shared: [...x.members.keys()].filter((u) => g.members.has(u)).length }))
        .sort((a, b) => b.shared - a.shared).slice(0, int(p.limit) || 6).map(({ x }) => groupView(x, ctx.me));
    return list;
}

// GET /group/qrcode/get?group=&channel= : the QR picture of the group's card page.
function qrcode(p) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    const card = 'https://www.chatapp.example/group/card.html?group=' + g.id + '&channel=' + encodeURIComponent(p.channel || 'qrcode');
    return { url: require('./media').qrcodeUrl(card), card_url: card };
}

// POST /group/qrcode/get/by/url {url}: the QR picture of any page address (user cards too).
function qrcodeByUrl(p) {
    const url = String(p.url || '');
    try { new URL(url); } catch (e) { return fail(400, '链接无效'); }
    return { url: require('./media').qrcodeUrl(url), target: url };
}

// Daily sign-in: one per day per group, adds to the member's score.
function today() {
    return new Date().toISOString().slice(0, 10);
}

function signin(p, ctx, me) {
    // A topic id in place of a group is a check-in on that topic.
    const g = groupOf(p) || (state.topics.get(int(p.group)) ? topicCheckins(int(p.group)) : null);
    if (!g) return fail(8001, '小组不存在');
    if (g.members && !g.members.has(me.uid)) return fail(8006, '你不是小组成员');
    const days = g.signins.get(me.uid) || [];
    if (days.includes(today())) return fail(8009, '今天已经签到过了', { signin_count: days.length });
    days.push(today());
    g.signins.set(me.uid, days);
    me.active_score = (me.active_score || 0) + 5;
    if (g.members) g.scores.set(me.uid, (g.scores.get(me.uid) || 0) + 5);
    return { signed: true, signin_count: days.length, days: days.length, beans: reward(me.uid, 2) };
}

function topicCheckins(topicId) {
    const t = state.topics.get(topicId);
    if (!t.signins) t.signins = new Map();
    return t;
}

// POST /group/score/give/gift {uid, group, gift_name, topic_id?}: spends beans and raises the
// group's score in the given topic's ranking, or in every topic ranking it takes part in.
const GIFTS = { 鲜花: 1, 爱心: 5, 火箭: 50 };
function giveGift(p, ctx, me) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    const cost = GIFTS[String(p.gift_name || '')] || 1;
    const w = state.wallet(me.uid);
    if ((w.beans || 0) < cost) return fail(8010, '豆子不足，去评论或签到赚一些吧', { total_bean: w.beans || 0 });
    w.beans -= cost;
    g.bean += cost;
    g.scores.set(me.uid, (g.scores.get(me.uid) || 0) + cost);
    const given = state.topics.get(int(p.topic_id));
    const topics = given ? [given] : [...state.topics.values()].filter((t) => t.scores.has(g.id));
    for (const t of topics) t.scores.set(g.id, (t.scores.get(g.id) || 0) + cost);
    const t = topics[0];
    return Object.assign(rankItem(t, g, me), { total_bean: w.beans });
}

// A group's place in a topic ranking (or by gift beans when there is no topic).
function rankGroup(g, score, me) {
    return {
        group: g.id, avatar: g.avatar, name: g.name, desc: g.desc, fans_count: g.members.size,
        score, size: g.members.size, joined: me ? g.members.has(me.uid) : false,
        style: JSON.stringify({ bg: int(g.style.bg), highlight: int(g.style.highlight) }),
    };
}

function rankItem(t, g, me) {
    if (!t) {
        const ranked = [...state.groups.values()].sort((a, b) => b.bean - a.bean);
        return { rank: ranked.indexOf(g) + 1, group: rankGroup(g, g.bean, me) };
    }
    const ranked = [...t.scores.entries()].sort((a, b) => b[1] - a[1]).map(([gid]) => gid);
    return { rank: ranked.indexOf(g.id) + 1, group: rankGroup(g, t.scores.get(g.id) || 0, me), topic_id: t.id };
}

// Parent/child group links.
function relationSend(kind) {
    return auth((p, ctx, me) => {
        const child = state.groups.get(String(p.child_group || ''));
        const parent = state.groups.get(String(p.parent_group || ''));
        if (!child || !parent) return fail(8001, '小组不存在');
        const mineSide = kind === 'child' ? parent : child;
        if (!isAdmin(mineSide, me.uid)) return fail(8004, '只有组长和管理员可以申请');
        const other = kind === 'child' ? child : parent;
        if (!state.relations) state.relations = [];
        const app = { child: child.id, parent: parent.id, by: me.uid, state: 'PENDING', created_at: state.now() };
        state.relations.push(app);
        state.notify(other.host, 'group_relation_apply', { child_group: child.id, parent_group: parent.id, user: state.userView(me) });
        return { application: app };
    });
}

function relationDecide(accept) {
    return auth((p, ctx, me) => {
        const app = (state.relations || []).find((a) => a.child === p.child_group && a.parent === p.parent_group && a.state === 'PENDING');
        if (!app) return fail(8011, '申请不存在');
        const child = state.groups.get(app.child);
        const parent = state.groups.get(app.parent);
        const decider = app.by === child.host || child.managers.has(app.by) ? parent : child;
        if (!isAdmin(decider, me.uid)) return fail(8004, '只有组长和管理员可以处理');
        app.state = accept ? 'ACCEPTED' : 'REFUSED';
        if (accept) { child.parent = parent.id; parent.children.add(child.id); }
        return { application: app };
    });
}

function relationDel(p, ctx, me) {
    const child = state.groups.get(String(p.child_group || ''));
    const parent = state.groups.get(String(p.parent_group || ''));
    if (!child || !parent || child.parent !== parent.id) return fail(8011, '关联不存在');
    if (!(isAdmin(child, me.uid) || isAdmin(parent, me.uid))) return fail(8004, '只有组长和管理员可以解除');
    child.parent = '';
    parent.children.delete(child.id);
    return { group: groupView(child, me) };
}

// Content sources: a group observes other groups' posts.
function observe(p, ctx, me) {
    const g = state.groups.get(String(p.observer_group || ''));
    if (!g || !isAdmin(g, me.uid)) return fail(8004, '只有组长和管理员可以设置');
    for (const id of toList(p.observed_groups)) if (state.groups.has(String(id)) && String(id) !== g.id) g.observed.add(String(id));
    return { observed_groups: [...g.observed].map((id) => groupView(state.groups.get(id), me)) };
}

function unobserve(p, ctx, me) {
    const g = state.groups.get(String(p.observer_group || ''));
    if (!g || !isAdmin(g, me.uid)) return fail(8004, '只有组长和管理员可以设置');
    g.observed.delete(String(p.observed_group || ''));
    return { observed_groups: [...g.observed] };
}

function observableSearch(p, ctx) {
    const kw = String(p.keywords || '').toLowerCase();
    return listOf([...state.groups.values()].filter((g) => g.visibility === 'PUBLIC' && g.name.toLowerCase().includes(kw)), ctx.me, p).list;
}

// ---- posts (legos) ----

function createLego(user, text, groups, other) {
    const lego = {
        id: state.next('lego'), uid: user.uid, answer: typeof text === 'string' ? text : JSON.stringify(text),
        other: other || {}, groups: groups.filter((g) => state.groups.has(g)), likes: new Set(), favorites: new Set(),
        created_at: state.now(), published_at: state.now(), audit: 'PASS', deleted: false, cover: '', reports: new Set(),
        danmus: 0, forwards: 0, unlikedBy: new Set(),
    };
    const img = pieces(lego.answer).find((x) => x.json && (x.json.src || x.json.url));
    if (img) lego.cover = String(img.json.src || img.json.url);
    for (const gid of lego.groups) {
        const g = state.groups.get(gid);
        // Members of a public group publish at once; posts to other groups wait for audit.
        if (g.visibility !== 'PUBLIC' && !g.members.has(user.uid)) lego.audit = 'PENDING';
        g.scores.set(user.uid, (g.scores.get(user.uid) || 0) + 2);
    }
    state.legos.set(lego.id, lego);
    user.active_score = (user.active_score || 0) + 10;
    return lego;
}

function legoView(l) {
    return {
        lego_id: l.id, answer: l.answer, from: 'userbot_' + l.uid, created_at: l.created_at, likes: l.likes.size,
        other: JSON.stringify(Object.assign({}, l.other, { group: l.groups[0] || '' })),
        msg_total: state.comments.filter((c) => c.lego_id === l.id).length, brick_id: l.id, uid: l.uid,
        groups: l.groups, audit: l.audit,
    };
}

// A comment's content arrives as {"data": "<pieces>"} text; its answer is the pieces.
function commentAnswer(content) {
    try {
        const obj = JSON.parse(content);
        if (obj && typeof obj === 'object' && obj.data !== undefined) return String(obj.data);
    } catch (e) { /* plain text */ }
    return String(content);
}

function commentView(c) {
    const liked = c.likes.size;
    return {
        msg_id: c.msg_id, lego_id: c.lego_id, answer: commentAnswer(c.content), content: c.content, created_at: c.created_at,
        likes: liked, author: state.userView(c.from_uid), from_uid: c.from_uid, refer_msg_id: c.refer_msg_id,
        refer_author: c.refer_msg_id ? state.userView((state.comments.find((x) => x.msg_id === c.refer_msg_id) || {}).from_uid) : null,
    };
}

// One feed row ("session"): the post, its comments, author and counters for the viewer.
function sessionView(l, me, withAll) {
    const uid = me ? me.uid : 0;
    const comments = state.comments.filter((c) => c.lego_id === l.id && !c.deleted);
    return {
        theme: legoView(l), lego_id: l.id,
        comments: (withAll ? comments : comments.slice(-3)).map((c) => Object.assign(commentView(c), { liked: c.likes.has(uid) })),
        author: state.userView(l.uid), like: l.likes.has(uid), created_at: l.created_at,
        timestamp: l.published_at,
        // The post in its group: its publish time is the cursor of the group's feed and its card's time.
        group_status: { published_at: l.published_at },
        theme_status: {
            liked: l.likes.has(uid), likes: l.likes.size, danmus: l.danmus, forwards: l.forwards,
            favorites: l.favorites.size, favorited: l.favorites.has(uid), comments: comments.length,
            pop_score: l.likes.size + comments.length * 2 + l.favorites.size * 3,
        },
        jump_groups: l.groups.map((g) => state.groups.get(g)).filter(Boolean).map((g) => ({ group: g.id, name: g.name, avatar: g.avatar })),
        sources: l.groups.map((g) => state.groups.get(g)).filter(Boolean).map((g) => ({ group: { group: g.id, name: g.name, avatar: g.avatar, background: g.background } })),
        from_group: state.groups.has(l.groups[0]) ? groupView(state.groups.get(l.groups[0]), me) : null,
        danmus: [],
    };
}

function visibleLegos(me) {
    const uid = me ? me.uid : 0;
    return [...state.legos.values()].filter((l) => !l.deleted && (l.audit === 'PASS' || l.uid === uid)
        && !(me && me.blockedAuthors && me.blockedAuthors.has(l.uid)) && !l.unlikedBy.has(uid));
}

// Pages a list by start_lego_id (ids below it) or offset, newest first.
function page(legos, p, me, sortKey) {
    const key = sortKey || 'id';
    let rows = legos.slice().sort((a, b) => b[key === 'id' ? 'id' : key] - a[key === 'id' ? 'id' : key]);
    const startId = Number(p.start_lego_id || 0);
    if (startId > 0) rows = rows.filter((l) => l.id < startId);
    const startAt = Number(p.start_created_at || p.start_published_at || 0);
    if (startAt > 0 && key !== 'id') rows = rows.filter((l) => l[key] < startAt);
    const total = rows.length;
    const offset = int(p.offset);
    rows = rows.slice(offset, offset + (int(p.limit) || 10));
    return { sessions: rows.map((l) => sessionView(l, me)), total, next_id: rows.length ? rows[rows.length - 1].id : 0 };
}

function feed(filter, sortKey) {
    return (p, ctx) => {
        const me = ctx.me;
        const g = groupOf(p);
        if ((p.group !== undefined && p.group !== '') && !g) return fail(8001, '小组不存在');
        return page(visibleLegos(me).filter((l) => filter(l, p, me, g)), p, me, sortKey);
    };
}

const inGroup = (l, p, me, g) => !g || l.groups.includes(g.id) || [...g.observed].some((o) => l.groups.includes(o));

// Posts of private or invisible groups show only to their members.
const readable = (l, me) => l.groups.every((id) => {
    const x = state.groups.get(id);
    return !x || x.visibility === 'PUBLIC' || (!!me && x.members.has(me.uid));
});

function toppedList(p, ctx) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    const rows = g.topped.map((id) => state.legos.get(id)).filter((l) => l && !l.deleted);
    return { sessions: rows.map((l) => sessionView(l, ctx.me)), total: rows.length, top_posts: rows.map(legoView) };
}

function unauditedList(p, ctx, me) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    if (!isAdmin(g, me.uid)) return fail(8004, '只有组长和管理员可以审核');
    return page([...state.legos.values()].filter((l) => !l.deleted && l.audit === 'PENDING' && l.groups.includes(g.id)), p, me);
}

function sessionSearch(p, ctx) {
    const kw = String(p.keywords || '').trim();
    if (!kw) return fail(400, '请输入关键词');
    return feed((l, q, me, g) => inGroup(l, q, me, g) && l.answer.includes(kw))(p, ctx);
}

function sessionByLego(p, ctx) {
    const l = state.legos.get(int(p.lego_id));
    if (!l || l.deleted) return fail(9001, '内容不存在或已被删除');
    return Object.assign(sessionView(l, ctx.me, true), { session: sessionView(l, ctx.me, true) });
}

// Recommended articles: popular posts from public groups, paged by start_lego_id.
function recommendArticles(p, ctx) {
    const publicIds = new Set([...state.groups.values()].filter((g) => g.visibility === 'PUBLIC').map((g) => g.id));
    return page(visibleLegos(ctx.me).filter((l) => l.groups.some((g) => publicIds.has(g))), p, ctx.me);
}

// GET /group/recommend/post/list?uid=&lego_id= : groups to post a piece to: joined ones that
// don't hold it yet, and public ones sharing its author's other groups' members.
function recommendPosts(p, ctx) {
    const me = ctx.me;
    const l = state.legos.get(int(p.lego_id));
    const has = (g) => !!l && l.groups.includes(g.id);
    const joined = me ? joinedGroups(me.uid).filter((g) => !has(g)) : [];
    const related = [...state.groups.values()].filter((g) => g.visibility === 'PUBLIC' && !has(g) && !(me && g.members.has(me.uid)))
        .sort((a, b) => b.members.size - a.members.size).slice(0, 10);
    return { joined_list: joined.map((g) => groupView(g, me)), related_list: related.map((g) => groupView(g, me)) };
}

function parseText(p) {
    return p.R !== undefined ? p.R : (p.text !== undefined ? p.text : p.answer);
}

function parseOther(p) {
    if (p.T === undefined) return {};
    if (typeof p.T === 'object') return p.T;
    try { return JSON.parse(String(p.T)); } catch (e) { return {}; }
}

function postLego(p, ctx, groups) {
    const me = ctx.me;
    if (!me) return fail(401, '请先登录');
    const text = parseText(p);
    if (text === undefined || String(text).trim() === '' || String(text) === '[]') return fail(9002, '内容不能为空');
    for (const gid of groups) if (!state.groups.has(String(gid))) return fail(8001, '小组不存在');
    const l = createLego(me, text, groups.map(String), parseOther(p));
    for (const gid of l.groups) {
        const g = state.groups.get(gid);
        if (g.host !== me.uid) state.notify(g.host, l.audit === 'PENDING' ? 'group_lego_audit' : 'group_lego_post', { group: gid, group_name: g.name, lego_id: l.id, source_user: state.userView(me) });
    }
    return { lego: legoView(l), session: sessionView(l, me), lego_id: l.id, list: [legoView(l)] };
}

// A moment goes to its author's personal space.
function momentPost(p, ctx) {
    return postLego(p, ctx, ctx.me ? [spaceOf(ctx.me).id] : []);
}

function multiPost(p, ctx) {
    const groups = toList(p.groups);
    if (p.group) groups.push(p.group);
    return postLego(p, ctx, groups);
}

function pictureLegoPost(p, ctx) {
    return postLego(p, ctx, p.group ? [p.group] : []);
}

function legoPut(p, ctx, me) {
    const l = state.legos.get(int(p.lego_id));
    if (!l || l.deleted) return fail(9001, '内容不存在或已被删除');
    if (l.uid !== me.uid) return fail(9003, '只能修改自己的内容');
    const text = parseText(p);
    if (text !== undefined) l.answer = typeof text === 'string' ? text : JSON.stringify(text);
    if (p.T !== undefined) l.other = parseOther(p);
    if (p.group) l.groups = [String(p.group)];
    return { lego: legoView(l), session: sessionView(l, me) };
}

function legoDel(p, ctx, me) {
    const l = state.legos.get(int(p.lego_id));
    if (!l || l.deleted) return fail(9001, '内容不存在或已被删除');
    const admin = l.groups.some((g) => isAdmin(state.groups.get(g), me ? me.uid : 0));
    if ((l.uid !== me.uid && !admin)) return fail(9004, '没有权限删除');
    l.deleted = true;
    return { lego_id: l.id };
}

function adminLego(action) {
    return auth((p, ctx, me) => {
        const g = groupOf(p);
        const l = state.legos.get(int(p.lego_id));
        if (!g) return fail(8001, '小组不存在');
        if (!l || l.deleted) return fail(9001, '内容不存在或已被删除');
        if (!isAdmin(g, me.uid)) return fail(8004, '只有组长和管理员可以操作');
        if (action === 'top') { if (!g.topped.includes(l.id)) g.topped.unshift(l.id); g.topped = g.topped.slice(0, 3); }
        if (action === 'untop') g.topped = g.topped.filter((x) => x !== l.id);
        if (action === 'select') g.selected.add(l.id);
        if (action === 'unselect') g.selected.delete(l.id);
        if (action === 'audit') {
            const st = String(p.state || 'PASS').toUpperCase();
            l.audit = st === 'DISS' || st === 'REJECT' ? 'DISS' : 'PASS';
            state.notify(l.uid, 'group_lego_audit', { group: g.id, group_name: g.name, lego_id: l.id, state: l.audit, auditor: state.userView(me) });
        }
        return { lego: legoView(l), topped: g.topped.includes(l.id), selected: g.selected.has(l.id), state: l.audit };
    });
}

function report(p, ctx, me) {
    const l = state.legos.get(int(p.lego_id));
    if (!l) return fail(9001, '内容不存在或已被删除');
    if (l.reports.has(me.uid)) return fail(9005, '你已经举报过了');
    l.reports.add(me.uid);
    if (l.reports.size >= 3) l.audit = 'PENDING';
    return { reports: l.reports.size };
}

function like(on) {
    return auth((p, ctx, me) => {
        // A single like carries sign = md5(uid + "_ws_" + lego_id).
        if (p.sign !== undefined && String(p.sign) !== crypto.createHash('md5').update(me.uid + '_ws_' + p.lego_id).digest('hex')) {
            return fail(403, '签名错误');
        }
        // multi/post sends {user_like_list: [{uid, lego_id}]}.
        const ids = Array.isArray(p.user_like_list) ? p.user_like_list.map((x) => x.lego_id) : [p.lego_id];
        const out = [];
        let gained = 0;
        for (const id of ids) {
            const l = state.legos.get(int(id));
            if (!l || l.deleted) return fail(9001, '内容不存在或已被删除');
            if (on && !l.likes.has(me.uid)) {
                l.likes.add(me.uid);
                if (!l.rewarded) l.rewarded = new Set();
                if (!l.rewarded.has(me.uid)) { l.rewarded.add(me.uid); gained += 1; }
                if (!l.likedAt) l.likedAt = new Map();
                l.likedAt.set(me.uid, state.now());
                if (l.uid !== me.uid) state.notify(l.uid, 'group_lego_like', { lego_id: l.id, liker: state.userView(me) });
            }
            if (!on) l.likes.delete(me.uid);
            out.push({ lego_id: l.id, likes: l.likes.size, liked: l.likes.has(me.uid) });
        }
        me.active_score = (me.active_score || 0) + gained;
        return Object.assign({ list: out, beans: reward(me.uid, gained), points: { total_point: me.active_score, delta: gained } }, out[0] || {});
    });
}

// Beans: small rewards for taking part; gifts spend them.
function reward(uid, n) {
    const w = state.wallet(uid);
    w.beans = (w.beans || 0) + n;
    return { total_bean: w.beans, total_bean_delta: n };
}

function favorite(on) {
    return auth((p, ctx, me) => {
        const l = state.legos.get(int(p.lego_id));
        if (!l || l.deleted) return fail(9001, '内容不存在或已被删除');
        if (on) l.favorites.add(me.uid); else l.favorites.delete(me.uid);
        return { lego_id: l.id, favorites: l.favorites.size, favorited: l.favorites.has(me.uid) };
    });
}

function unlikePost(p, ctx, me) {
    const l = state.legos.get(int(p.lego_id || p.msg_id));
    if (!l) return fail(9001, '内容不存在或已被删除');
    l.unlikedBy.add(me.uid);
    return { lego_id: l.id };
}

function unlikeAuthor(p, ctx, me) {
    const author = int(p.author_uid);
    if (!state.users.has(author)) return fail(404, '用户不存在');
    if (!me.blockedAuthors) me.blockedAuthors = new Set();
    me.blockedAuthors.add(author);
    return { author_uid: author };
}

function unlikeGroup(p, ctx, me) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    for (const l of state.legos.values()) if (l.groups.includes(g.id)) l.unlikedBy.add(me.uid);
    return { group: g.id };
}

// ---- comments ----

function commentPost(p, ctx, me) {
    const l = state.legos.get(int(p.lego_id));
    if (!l || l.deleted) return fail(9001, '内容不存在或已被删除');
    let content = p.content !== undefined ? p.content : p.comment;
    if (content && typeof content === 'object') content = JSON.stringify(content);
    if (!content || !commentAnswer(String(content)).trim()) return fail(9006, '评论不能为空');
    const c = {
        msg_id: state.next('comment'), lego_id: l.id, from_uid: me.uid, content: String(content),
        refer_msg_id: Math.max(0, int(p.refer_msg_id)), created_at: state.now(), likes: new Set(), deleted: false,
    };
    state.comments.push(c);
    me.active_score = (me.active_score || 0) + 2;
    const beans = reward(me.uid, 1);
    const text = commentAnswer(c.content);
    if (l.uid !== me.uid) state.notify(l.uid, 'group_lego_comment', { lego_id: l.id, msg_id: c.msg_id, commenter: state.userView(me), comment: text });
    const referred = c.refer_msg_id && state.comments.find((x) => x.msg_id === c.refer_msg_id);
    if (referred && referred.from_uid !== me.uid && referred.from_uid !== l.uid) {
        state.notify(referred.from_uid, 'group_lego_comment_reply', { lego_id: l.id, msg_id: c.msg_id, refer_msg_id: referred.msg_id, commenter: state.userView(me), comment: text });
    }
    return { comment: commentView(c), msg_id: c.msg_id, beans, points: { points: beans.total_bean_delta } };
}

function commentDel(p, ctx, me) {
    const c = state.comments.find((x) => x.msg_id === int(p.msg_id) && !x.deleted);
    if (!c) return fail(9007, '评论不存在');
    const l = state.legos.get(c.lego_id);
    if ((c.from_uid !== me.uid && l.uid !== me.uid)) return fail(9004, '没有权限删除');
    c.deleted = true;
    return { msg_id: c.msg_id };
}

// GET /arena/room/lego/comment/like/post|del?uid=&msg_id=
function commentLike(on) {
    return auth((p, ctx, me) => {
        const c = state.comments.find((x) => x.msg_id === int(p.msg_id) && !x.deleted);
        if (!c) return fail(9007, '评论不存在');
        if (on) c.likes.add(me.uid); else c.likes.delete(me.uid);
        return { msg_id: c.msg_id, likes: c.likes.size, liked: c.likes.has(me.uid) };
    });
}

// POST /bifrost/user/session/actions/list/by/types {uid, lego_id, types}: who liked or
// commented on a post, newest first; data carries the user (and the comment).
function sessionActions(p) {
    const l = state.legos.get(int(p.lego_id));
    if (!l || l.deleted) return fail(9001, '内容不存在或已被删除');
    const types = toList(p.types).map(String);
    const want = (t) => !types.length || types.includes(t);
    const actions = [];
    if (want('user_session_like')) {
        for (const [uid, at] of l.likedAt || new Map()) {
            if (l.likes.has(uid)) actions.push({ type: 'user_session_like', timestamp: at, data: JSON.stringify({ liker: state.userView(uid) }) });
        }
    }
    if (want('user_session_comment')) {
        for (const c of state.comments) {
            if (c.lego_id !== l.id || c.deleted) continue;
            actions.push({ type: 'user_session_comment', timestamp: c.created_at, data: JSON.stringify({ commenter: state.userView(c.from_uid), answer: commentAnswer(c.content) }) });
        }
    }
    actions.sort((x, y) => y.timestamp - x.timestamp);
    return { actions };
}

// ---- topics ----

function createTopic(text, groupId) {
    const existing = [...state.topics.values()].find((t) => t.text === text);
    if (existing) return existing;
    const t = { id: state.next('topic'), text: String(text), scores: new Map(), created_at: state.now(), group: groupId || '' };
    state.topics.set(t.id, t);
    if (groupId && state.groups.has(groupId)) state.groups.get(groupId).topics.push(t.id);
    return t;
}

function topicView(t, me) {
    if (!t) return null;
    const groups = [...t.scores.entries()].sort((a, b) => b[1] - a[1])
        .map(([gid, score]) => (state.groups.has(gid) ? rankGroup(state.groups.get(gid), score, me) : null)).filter(Boolean)
        // The topic page's 圈子 row reads each group as its key (titleText), name (subtitleText) and picture (linkUrl).
        .map((x) => Object.assign(x, { titleText: x.group, subtitleText: x.name, linkUrl: x.avatar }));
    return {
        topic_id: t.id, id: t.id, text: t.text, display: '#' + t.text + '#', subroot: t.subroot || '',
        score: groups.reduce((sum, x) => sum + x.score, 0), size: groups.length, groups, keywords: t.text,
    };
}

function topicSearch(p) {
    const text = String(p.text || '').trim();
    const topics = [...state.topics.values()].filter((t) => !text || t.text.includes(text)).slice(0, int(p.limit) || 10).map(topicView);
    return { topics, list: topics, size: topics.length };
}

function topicHistory(p, ctx, me) {
    const used = new Set();
    for (const g of joinedGroups(me.uid)) for (const t of g.topics) used.add(t);
    const topics = [...used].map((id) => topicView(state.topics.get(id))).filter(Boolean).slice(0, int(p.limit) || 10);
    return { topics, list: topics };
}

function topicsAdd(p, ctx, me) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    if (!isAdmin(g, me.uid)) return fail(8004, '只有组长和管理员可以设置话题');
    const texts = toList(p.topics).map((t) => (typeof t === 'object' ? t.text : String(t))).filter(Boolean);
    if (!texts.length && p.text) texts.push(String(p.text));
    if (!texts.length) return fail(400, '话题不能为空');
    for (const text of texts) {
        const t = createTopic(text);
        if (!g.topics.includes(t.id)) g.topics.push(t.id);
        if (!t.scores.has(g.id)) t.scores.set(g.id, 0);
    }
    return { topics: g.topics.map((id) => topicView(state.topics.get(id))) };
}

function topicsRemove(p, ctx, me) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    if (!isAdmin(g, me.uid)) return fail(8004, '只有组长和管理员可以设置话题');
    const id = int(p.topic_id);
    g.topics = g.topics.filter((x) => x !== id);
    const t = state.topics.get(id);
    if (t) t.scores.delete(g.id);
    return { topics: g.topics.map((x) => topicView(state.topics.get(x))) };
}

function topicGet(p, ctx) {
    const t = state.topics.get(int(p.topic_id));
    if (!t) return fail(8012, '话题不存在');
    const g = groupOf(p);
    return Object.assign(topicView(t, ctx.me), { joined: g ? t.scores.has(g.id) : false });
}

function topicByText(p, ctx) {
    const text = String(p.text || '').trim().replace(/^#|#$/g, '');
    const t = [...state.topics.values()].find((x) => x.text === text);
    if (!t) return fail(8012, '话题不存在');
    return topicView(t, ctx.me);
}

function topicAddScore(p, ctx, me) {
    const t = state.topics.get(int(p.topic_id));
    if (!t) return fail(8012, '话题不存在');
    const g = groupOf(p) || joinedGroups(me.uid).find((x) => x.topics.includes(t.id));
    if (!g) return fail(8006, '你不是小组成员');
    t.scores.set(g.id, (t.scores.get(g.id) || 0) + 1);
    return { score: t.scores.get(g.id) };
}

function topicPostAdd(p, ctx, me) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    const t = createTopic(String(p.text || p.display || '').trim(), g.id);
    if (!t.text) return fail(400, '话题不能为空');
    if (!t.scores.has(g.id)) t.scores.set(g.id, 0);
    return topicView(t);
}

function topicStatus(p, ctx) {
    const t = state.topics.get(int(p.topic_id));
    const g = groupOf(p);
    if (!t) return fail(8012, '话题不存在');
    if (!g) return fail(8001, '小组不存在');
    return Object.assign(rankItem(t, g, ctx.me), { joined: t.scores.has(g.id) });
}

function topicSessions(p, ctx) {
    const text = String(p.text || '');
    return page(visibleLegos(ctx.me).filter((l) => !text || l.answer.includes(text)), p, ctx.me);
}

// ---- favourite articles (shared links saved by the user) ----

function articleFavPost(p, ctx, me) {
    const content = typeof p.content === 'object' ? JSON.stringify(p.content) : String(p.content || '');
    if (!content) return fail(400, '收藏内容为空');
    if (state.articleFavorites.some((f) => f.uid === me.uid && f.content === content)) return fail(9008, '已经收藏过了');
    const f = { id: state.now() + state.articleFavorites.length, uid: me.uid, content, created_at: state.now() };
    state.articleFavorites.push(f);
    return { id: f.id, created_at: f.created_at };
}

function articleFavList(p, ctx) {
    const me = ctx.me || state.users.get(int(p.uid));
    if (!me) return fail(401, '请先登录');
    const before = p.start_timestamp ? Number(p.start_timestamp) : Number.MAX_SAFE_INTEGER;
    const list = state.articleFavorites.filter((f) => f.uid === me.uid && f.created_at < before)
        .sort((a, b) => b.created_at - a.created_at).slice(0, int(p.limit) || 20)
        .map((f) => ({ id: f.id, content: f.content, created_at: f.created_at }));
    return { list };
}

function articleFavDel(p, ctx, me) {
    const i = state.articleFavorites.findIndex((f) => me && f.uid === me.uid && String(f.id) === String(p.id));
    if (i < 0) return fail(9009, '收藏不存在');
    state.articleFavorites.splice(i, 1);
    return { id: p.id };
}

// ---- friends' activity in groups ----

function friendLastLego(p, ctx, me) {
    const friends = new Set((state.friends.get(me.uid) || new Map()).keys());
    const last = [...state.legos.values()].filter((l) => friends.has(l.uid) && !l.deleted).sort((a, b) => b.id - a.id)[0];
    const seen = me.lastSeenLego || 0;
    return {
        user: last ? state.userView(last.uid) : null, avatar: last ? state.userView(last.uid).avatar : '',
        group: last ? last.groups[0] || '' : '',
        unread_count: [...state.legos.values()].filter((l) => friends.has(l.uid) && !l.deleted && l.id > seen).length,
    };
}

function friendOverview(p, ctx) {
    const g = groupOf(p);
    const uid = int(p.other_uid) || (ctx.me && ctx.me.uid);
    const rows = [...state.legos.values()].filter((l) => l.uid === uid && !l.deleted && (!g || l.groups.includes(g.id)));
    return { overviews: rows.slice(-9).reverse().map((l) => ({ lego_id: l.id, cover_img: l.cover, src: l.cover })) };
}

function friendJoined(p, ctx, me) {
    const friends = [...(state.friends.get(me.uid) || new Map()).keys()];
    const list = [...state.groups.values()].filter((g) => !g.members.has(me.uid) && g.visibility === 'PUBLIC' && friends.some((f) => g.members.has(f)))
        .slice(0, int(p.limit) || 10).map((g) => groupView(g, me));
    return { list, total: list.length };
}

function randomPostGroups(p, ctx, me) {
    const list = joinedGroups(me.uid).filter((g) => g.visibility === 'PUBLIC');
    return listOf(list, me, p);
}

function topBriefs(p, ctx) {
    const g = groupOf(p);
    if (!g) return fail(8001, '小组不存在');
    const rows = visibleLegos(ctx.me).filter((l) => l.groups.includes(g.id))
        .sort((a, b) => b.likes.size - a.likes.size).slice(0, int(p.limit) || 3);
    return { top_briefs: rows.map(legoView) };
}

// Activities and votes are posts whose "other" holds the activity; attending adds a post with
// parent_lego pointing at it, and a vote counts one choice per user.
// The activity (or vote) piece of a post: the JSON piece of that type, as the app wrote it.
function pieceOf(l, type) {
    const ps = pieces(l.answer).filter((x) => x.json);
    return ps.find((x) => x.json.type === type) || null;
}

// GET /group/activity/get/by/id?id= : the activity as posted, with its id, entry count and the
// users who took part.
function activityGet(p, ctx) {
    const l = state.legos.get(int(p.id || p.activity_id));
    if (!l || l.deleted) return fail(9001, '活动不存在');
    const entries = [...state.legos.values()].filter((x) => !x.deleted && int(x.other.parent_lego) === l.id);
    const piece = pieceOf(l, 'activity');
    return Object.assign({}, piece ? piece.json : { title: summary(l.answer) }, {
        id: l.id, lego_id: l.id, uid: l.uid, created_at: l.created_at, attend_count: entries.length,
        users: [...new Set(entries.map((x) => x.uid))].map(state.userView).filter(Boolean),
        group: l.groups[0] || '',
    });
}

function activityLegos(p, ctx) {
    const id = int(p.activity_id);
    return page(visibleLegos(ctx.me).filter((x) => int(x.other.parent_lego) === id), p, ctx.me);
}

function activityAttend(p, ctx) {
    const other = parseOther(p);
    other.parent_lego = int(p.activity_id || other.parent_lego);
    if (!state.legos.has(other.parent_lego)) return fail(9001, '活动不存在');
    return postLego(Object.assign({}, p, { T: other }), ctx, toList(p.groups).concat(p.group ? [p.group] : []));
}

function activityLegoDel(p, ctx) {
    return legoDel(p, ctx);
}

// An activity's vote: its entries (posts attending it) ranked by likes.
function voteOptions(l) {
    const entries = [...state.legos.values()].filter((x) => !x.deleted && int(x.other.parent_lego) === l.id)
        .sort((a, b) => b.likes.size - a.likes.size);
    return entries.map((x, i) => {
        const u = state.users.get(x.uid);
        return {
            order: i + 1, count: x.likes.size, id: x.id,
            data: JSON.stringify({ uid: x.uid, user_name: u.name, user_avatar: u.avatar, lego_id: x.id, text: summary(x.answer) }),
        };
    });
}

// GET /group/activity/vote/get/by/id?id= : the activity's vote id and its ranking.
function activityVote(p) {
    const l = state.legos.get(int(p.id));
    if (!l || l.deleted) return fail(9001, '活动不存在');
    return { id: l.id, options: voteOptions(l) };
}

// GET /group/vote/get/by/id?id= : the vote: its title and options with their counts.
function voteGet(p) {
    const l = state.legos.get(int(p.id));
    if (!l || l.deleted) return fail(9001, '投票不存在');
    const options = voteOptions(l);
    const piece = pieceOf(l, 'vote');
    const content = piece ? piece.text : JSON.stringify({ title: summary(l.answer), options: options.map((o) => JSON.parse(o.data)) });
    return { id: l.id, content, options };
}

// To-do lists: POST /group/todo/post (a list with its items), /group/todo/put (the list
// edited), /group/todo/item/put {uid, action: "status", item} (one item ticked or unticked).
// Lists keep whatever fields the app sends (no uid: the app names no user on these); the server gives ids.
function todoStore() {
    if (!state.todos) state.todos = { lists: new Map(), items: new Map() };
    return state.todos;
}

function todoItems(list, items) {
    const store = todoStore();
    return (Array.isArray(items) ? items : []).map((it) => {
        const item = Object.assign({}, it);
        if (!int(item.id) || !store.items.has(int(item.id))) item.id = state.next('lego');
        item.status = int(item.status);
        item.list_id = list.id;
        store.items.set(item.id, item);
        return item;
    });
}

function todoPost(p) {
    const items = p.list;
    if (!Array.isArray(items) || !items.length) return fail(9011, '待办事项不能为空');
    const list = Object.assign({}, p, { id: state.next('lego'), created_at: state.now() });
    list.list = todoItems(list, items);
    todoStore().lists.set(list.id, list);
    return list;
}

function todoPut(p) {
    const list = todoStore().lists.get(int(p.id));
    if (!list) return fail(9010, '待办不存在');
    for (const it of list.list) if (!(p.list || []).some((x) => int(x.id) === it.id)) todoStore().items.delete(it.id);
    Object.assign(list, p, { id: list.id, created_at: list.created_at, updated_at: state.now() });
    list.list = todoItems(list, p.list);
    return list;
}

function todoItemPut(p, ctx, me) {
    const given = p.item || {};
    const item = todoStore().items.get(int(given.id));
    if (!item) return fail(9010, '待办不存在');
    if (String(p.action || 'status') !== 'status') return fail(400, '不支持的操作');
    item.status = int(given.status);
    item.updated_by = me.uid;
    return item;
}

module.exports = {
    '/group/get': groupGet,
    '/group/post': auth(groupPost),
    '/group/desc/put': groupPut(['desc']),
    '/group/avatar/put': groupPut(['avatar']),
    '/group/background/put': groupPut(['background']),
    '/group/style/put': groupPut(['style']),
    '/group/location/put': groupPut(['location', 'address']),
    '/group/by/host_uid': (p, ctx) => {
        // The host asked for is host_uid (the caller is uid); the answer is that user's personal
        // space itself.
        const user = state.users.get(int(p.host_uid || p.uid)) || ctx.me;
        if (!user) return fail(401, '请先登录');
        let g = groupOfHost(user.uid);
        if (!g && String(p.auto_create) === 'true') g = spaceOf(user);
        if (!g) return fail(8001, '小组不存在');
        return groupView(g, ctx.me);
    },
    '/group/join': auth(join),
    '/group/leave': auth(leave),
    '/group/cipher/get/by/uid': auth(cipherGet),
    '/group/holder/take': auth(holderTake),
    '/group/category/list': categories,
    '/group/search': search,
    '/group/observable/search': observableSearch,
    '/group/user/search': userSearch,
    '/group/user/top': userTop(true),
    '/group/user/untop': userTop(false),
    '/group/members/list/by/score': membersByScore,
    '/arena/room/expert/candidate/members/under/group/list': candidateList,
    '/arena/room/expert/candidate/members/under/group/search': candidateSearch,
    '/group/member/status': memberStatus,
    '/group/recent/visitors/list': recentVisitors,
    '/group/neighbors/list': neighbors,
    '/group/qrcode/get': qrcode,
    '/group/qrcode/get/by/url': qrcodeByUrl,
    '/group/event/user/daily/signin': auth(signin),
    '/group/score/give/gift': auth(giveGift),
    '/group/child/relation/application/send': relationSend('child'),
    '/group/parent/relation/application/send': relationSend('parent'),
    '/group/relation/application/accept': relationDecide(true),
    '/group/relation/application/refuse': relationDecide(false),
    '/group/relation/del': auth(relationDel),
    '/group/observe/more': auth(observe),
    '/group/unobserve': auth(unobserve),
    '/group/lego/moment/post': momentPost,
    '/group/lego/moment/put': auth(legoPut),
    '/group/lego/multi/post': multiPost,
    '/group/picture/lego/post': pictureLegoPost,
    '/group/lego/put': auth(legoPut),
    '/group/lego/del': auth(legoDel),
    '/group/lego/top': adminLego('top'),
    '/group/lego/untop': adminLego('untop'),
    '/group/lego/select': adminLego('select'),
    '/group/lego/unselect': adminLego('unselect'),
    '/group/lego/audit': adminLego('audit'),
    '/group/lego/report': auth(report),
    '/group/top_post/get': toppedList,
    '/group/top_briefs/get': topBriefs,
    '/group/unlike/post': auth(unlikePost),
    '/group/recommend/unlike/author/post': auth(unlikeAuthor),
    '/group/recommend/unlike/group/post': auth(unlikeGroup),
    '/group/recommend/post/list': recommendPosts,
    '/group/friend/last/lego/user_info/get': auth(friendLastLego),
    '/group/friend/lego/overview/list': friendOverview,
    '/group/friend/recommend/joined/list': auth(friendJoined),
    '/group/random/post/member/group/list': auth(randomPostGroups),
    '/group/activity/get/by/id': activityGet,
    '/group/activity/get/legos': activityLegos,
    '/group/activity/attend': activityAttend,
    '/group/activity/lego/del': activityLegoDel,
    '/group/activity/vote/get/by/id': activityVote,
    '/group/vote/get/by/id': voteGet,
    '/group/todo/post': todoPost,
    '/group/todo/put': todoPut,
    '/group/todo/item/put': auth(todoItemPut),
    '/group/topics/add': auth(topicsAdd),
    '/group/topics/remove': auth(topicsRemove),
    '/group/topics/get/topic': topicGet,
    '/group/topics/get/topic/by/text': topicByText,
    '/group/topics/add/score': auth(topicAddScore),
    '/group/topics/post/add': auth(topicPostAdd),
    '/group/topics/status/get': topicStatus,
    '/topic/search': topicSearch,
    '/topic/history/list': auth(topicHistory),
    '/converse/group/session/list': feed(inGroup),
    '/converse/group/session/list/by/created_at': feed(inGroup, 'created_at'),
    '/converse/group/session/list/by/published_at': feed(inGroup, 'published_at'),
    '/converse/group/session/host/list': feed((l, p, me, g) => inGroup(l, p, me, g) && g && l.uid === g.host),
    '/converse/group/session/moment/list': feed((l, p, me, g) => inGroup(l, p, me, g) && readable(l, me)),
    '/converse/group/session/selected/list': feed((l, p, me, g) => g && g.selected.has(l.id)),
    '/converse/group/session/topped/list': toppedList,
    '/converse/group/session/unaudited/list': auth(unauditedList),
    '/converse/group/session/search': sessionSearch,
    '/converse/user/session/search': sessionSearch,
    '/converse/user/session/by/lego_id': sessionByLego,
    '/converse/group/article/session/recommend': recommendArticles,
    '/converse/group/topic/session/list': topicSessions,
    '/converse/topic/pop/session/list': topicSessions,
    '/bifrost/user/session/actions/list/by/types': sessionActions,
    '/arena/room/lego/comment/post': auth(commentPost),
    '/arena/room/lego/comment/del': auth(commentDel),
    '/arena/room/lego/comment/like/post': commentLike(true),
    '/arena/room/lego/comment/like/del': commentLike(false),
    '/like_center/user/like/post': like(true),
    '/like_center/user/like/multi/post': like(true),
    '/like_center/user/like/del': like(false),
    '/like_center/user/favorite/post': favorite(true),
    '/like_center/user/favorite/del': favorite(false),
    '/like_center/user/article/favorite/post': auth(articleFavPost),
    '/like_center/user/article/favorite/list': articleFavList,
    '/like_center/user/article/favorite/del': auth(articleFavDel),
};
for (const [k, v] of Object.entries({ createGroup, groupView, emptyGroupView, groupOfHost, joinedGroups, createLego, createTopic })) {
    Object.defineProperty(module.exports, k, { value: v, enumerable: false });
}
