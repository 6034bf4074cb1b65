// Stands in for the app's backend: sign-in with an SMS code (printed to the log, since SMS is a
// device), registration, profiles, friends and friend requests, notifications, version check,
// the socket address and small account services.
'use strict';

const crypto = require('crypto');
const state = require('./state');
const { fail, softFail } = state;

const int = state.intOf;
const auth = state.auth;
const CAREERS = state.CAREERS;
const careerOf = state.careerOf;
const CODE_TTL = 10 * 60 * 1000;

function phoneOf(p) {
    return String(p.phone || p.mobile || p.account || '').trim();
}

function codeOf(p) {
    return String(p.captcha || p.code || p.verify_code || p.sms_code || '').trim();
}

// GET /user/app/verify_code/send?phone=&type= : makes a 6-digit code and prints it (SMS stand-in).
function sendCode(p) {
    const phone = phoneOf(p);
    if (!/^1\d{10}$/.test(phone)) return fail(1001, '手机号格式不正确');
    const type = String(p.type || 'login');
    if (type === 'register' && state.phones.has(phone)) return fail(1003, '该手机号已经注册过');
    const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
    state.codes.set(phone, { code, expires: state.now() + CODE_TTL });
    state.log('SMS verification code for ' + phone + ': ' + code);
    return { phone, expires_in: CODE_TTL / 1000 };
}

function checkCode(phone, code) {
    const entry = state.codes.get(phone);
    if (!entry || entry.expires < state.now()) return fail(1006, '验证码已过期，请重新获取');
    if (entry.code !== code) return fail(1007, '验证码错误');
    return null;
}

function session(user) {
    return Object.assign(state.userView(user), {
        token: user.token, phone: user.phone, is_new: !!user.isNew, is_new_user: !!user.isNew, birthday: user.birthday || 0,
    });
}

// POST /user/app/login/by/captcha {phone, captcha}: 1009 (soft) when the number has no account.
function loginByCode(p) {
    const phone = phoneOf(p);
    const bad = checkCode(phone, codeOf(p));
    if (bad) return bad;
    if (!state.phones.has(phone)) return softFail(1009);
    state.codes.delete(phone);
    const user = state.users.get(state.phones.get(phone));
    user.isNew = false;
    return session(user);
}

// POST /user/app/register {phone, password, captcha, uid?}: a guest uid without a phone takes
// the number; otherwise a new account is made.
function register(p) {
    const phone = phoneOf(p);
    const bad = checkCode(phone, codeOf(p));
    if (bad) return bad;
    if (state.phones.has(phone)) return fail(1003, '该手机号已经注册过');
    state.codes.delete(phone);
    let user = state.users.get(int(p.uid));
    if (user && !user.phone && user.guest) {
        user.phone = phone;
        user.guest = false;
        state.phones.set(phone, user.uid);
        state.wallet(user.uid).money = 100;
    } else {
        user = state.newUser({ phone, money: 100 });
    }
    user.password = crypto.createHash('sha1').update(String(p.password || '')).digest('hex');
    user.name = '用户' + phone.slice(-4);
    user.account = phone;
    user.isNew = true;
    return session(user);
}

// POST /user/app/password/put {uid, phone, code, password}: a new login password, confirmed by
// the SMS code sent to the bound phone.
function passwordPut(p, ctx, me) {
    const phone = phoneOf(p);
    if (!me.phone || me.phone !== phone) return fail(1010, '请使用绑定的手机号');
    const bad = checkCode(phone, codeOf(p));
    if (bad) return bad;
    const pw = String(p.password || '');
    if (pw.length < 6 || pw.length > 20) return fail(1011, '密码需要6-20位');
    state.codes.delete(phone);
    me.password = crypto.createHash('sha1').update(pw).digest('hex');
    return { uid: me.uid };
}

// GET /user/app/uid/init?device_id= : the device's guest uid before sign-in (one per device).
function guest(p) {
    const device = String(p.device_id || '');
    let user = device ? [...state.users.values()].find((u) => u.guest && u.device === device) : null;
    if (!user) {
        user = state.newUser({ guest: true, device });
        user.name = '游客 ' + user.uid;
    }
    return { uid: user.uid, guest: true };
}

// POST /user/app/login/by/third {uid, source: qq|wechat|weibo, qq_info|wechat_info|weibo_info}
function thirdParty(p) {
    const platform = String(p.source || p.platform || '');
    const info = p[platform + '_info'] || {};
    const openid = String(info.open_id || info.openid || info.uid || info.name || '');
    if (!platform || !openid) return fail(1010, '第三方登录信息不完整');
    const key = platform + ':' + openid;
    let user = [...state.users.values()].find((u) => u.thirdParty === key);
    if (!user) {
        const guestUser = state.users.get(int(p.uid));
        const name = info.nick_name || info.name || platform + '用户';
        const avatar = info.figure_url || info.head_img_url || info.avatar || '';
        if (guestUser && guestUser.guest) {
            user = guestUser;
            user.guest = false;
            user.thirdParty = key;
            user.name = name;
            state.wallet(user.uid).money = 100;
        } else {
            user = state.newUser({ thirdParty: key, name, money: 100 });
        }
        if (avatar) user.avatar = String(avatar);
        user.isNew = true;
    } else {
        user.isNew = false;
    }
    return session(user);
}

function logout(p, ctx, me) {
    state.tokens.delete(me.token);
    me.token = crypto.randomBytes(16).toString('hex');
    state.tokens.set(me.token, me.uid);
    return {};
}

// GET /user/app/get/user/by/uid?uid=
function userByUid(p) {
    const user = state.users.get(int(p.uid));
    if (!user) return fail(404, '用户不存在');
    const out = state.userView(user);
    if (p.with_desc) out.desc = user.desc;
    return out;
}

// GET /user/app/get/user/by/account?account=  (account, phone or uid)
function userByAccount(p) {
    const account = String(p.account || '').trim();
    const user = [...state.users.values()].find((u) => !u.guest
        && (u.account === account || u.phone === account || String(u.uid) === account));
    if (!user) return fail(404, '没有找到该用户');
    return state.userView(user);
}

// GET /chatroom/chatbot/get?uid= : the user's chat identity (same public fields).
function chatbotGet(p) {
    return userByUid(p);
}

// Friend status as the app reads it: 1 friends, 0 my request waits for them, 3 their request
// waits for me, 4 strangers.
function friendStatus(a, b) {
    if (state.areFriends(a, b)) return 1;
    if (state.applications.some((x) => x.state === 3 && x.source_uid === a && x.target_uid === b)) return 0;
    if (state.applications.some((x) => x.state === 3 && x.source_uid === b && x.target_uid === a)) return 3;
    return 4;
}

// GET /profile/user/introduction/get?uid=&other_uid=
function introduction(p, ctx, me) {
    const other = state.users.get(int(p.other_uid) || int(p.uid));
    if (!other) return fail(404, '用户不存在');
    const groups = require('./groups');
    const group = groups.groupOfHost(other.uid);
    return {
        user: state.userView(other),
        friend_status: me ? friendStatus(me.uid, other.uid) : 4,
        friends_count: (state.friends.get(other.uid) || new Map()).size,
        points_level: pointsLevel(other),
        group: group ? groups.groupView(group, me) : groups.emptyGroupView(other),
        flowers: [],
    };
}

// GET /arena/user/friend/list?uid=&other_uid=&start_created_at=&limit=
function friendList(p, ctx, me) {
    const owner = state.users.get(int(p.other_uid) || (me && me.uid));
    if (!owner) return fail(404, '用户不存在');
    const limit = int(p.limit) || 50;
    const start = p.start_created_at ? Number(p.start_created_at) : Number.MAX_SAFE_INTEGER;
    const visible = me.uid === owner.uid ? 'PUBLIC' : owner.friend_visibility;
    const rows = [...(state.friends.get(owner.uid) || new Map()).entries()]
        .filter(([, t]) => t < start)
        .sort((a, b) => b[1] - a[1])
        .slice(0, limit)
        .map(([uid, t]) => Object.assign(state.userView(uid), { created_at: t }));
    return { list: visible === 'PUBLIC' ? rows : [], visibility: visible, total: rows.length };
}

// POST /arena/user/friend/application/send {source_uid, target_uid}
function applicationSend(p, ctx, me) {
    const target = state.users.get(int(p.target_uid) || int(p.other_uid));
    if (!target) return fail(404, '用户不存在');
    if (target.uid === me.uid) return fail(2001, '不能添加自己为好友');
    if (state.areFriends(me.uid, target.uid)) return fail(2002, '你们已经是好友了');
    if (state.blocks.get(target.uid) && state.blocks.get(target.uid).has(me.uid)) return fail(2003, '对方拒绝了你的请求');
    let app = state.applications.find((x) => x.state === 3 && x.source_uid === me.uid && x.target_uid === target.uid);
    // A pending request the other way round is accepted at once.
    const reverse = state.applications.find((x) => x.state === 3 && x.source_uid === target.uid && x.target_uid === me.uid);
    if (reverse) {
        accept(reverse);
        return { application: reverse, friend_status: 1 };
    }
    if (!app) {
        app = { id: state.next('app'), source_uid: me.uid, target_uid: target.uid, state: 3, text: String(p.text || p.message || ''), created_at: state.now() };
        state.applications.push(app);
    }
    state.notify(target.uid, 'user_friend_apply', {
        id: app.id, state: app.state, source_uid: me.uid, target_uid: target.uid,
        target_user: state.userView(me), text: app.text || '请求添加你为好友',
    });
    return { application: app, friend_status: 0 };
}

function accept(app) {
    app.state = 1;
    app.accepted_at = state.now();
    state.makeFriends(app.source_uid, app.target_uid);
    for (const n of state.notifications) {
        if (n.type === 'user_friend_apply' && n.content.id === app.id) n.content.state = 1;
    }
    state.notify(app.source_uid, 'user_friend_accept', {
        id: app.id, state: 1, source_uid: app.source_uid, target_uid: app.target_uid,
        source_user: state.userView(app.target_uid), text: '已通过你的好友请求',
    });
    // Both sides get the private room ready, with a first system line.
    require('./chat').privateRoom(app.source_uid, app.target_uid);
}

// GET /arena/user/friend/application/accept?source_uid=&target_uid=
function applicationAccept(p, ctx) {
    const me = ctx.me || state.users.get(int(p.target_uid));
    const source = int(p.source_uid);
    const targetUid = int(p.target_uid) || (me && me.uid);
    const app = state.applications.find((x) => x.source_uid === source && x.target_uid === targetUid && x.state === 3);
    if (!app) {
        if (state.areFriends(source, targetUid)) return fail(2002, '你们已经是好友了');
        return fail(2004, '好友请求不存在');
    }
    accept(app);
    return { application: app, friend_status: 1 };
}

// GET /arena/user/friend/del?uid=&other_uid=
function friendDel(p, ctx, me) {
    const other = int(p.other_uid) || int(p.target_uid);
    if (!state.areFriends(me.uid, other)) return fail(2005, '你们还不是好友');
    state.friends.get(me.uid).delete(other);
    state.friends.get(other).delete(me.uid);
    return { friend_status: 0 };
}

// GET /arena/user/friend/status?uid=&other_uid=
function friendStatusRoute(p, ctx, me) {
    return { status: friendStatus(me.uid, int(p.other_uid)) };
}

// GET /arena/user/friend/recommend?uid= : friends of friends first, then anyone not yet a friend.
function friendRecommend(p, ctx, me) {
    const mine = state.friends.get(me.uid) || new Map();
    const score = new Map();
    for (const f of mine.keys()) {
        for (const ff of (state.friends.get(f) || new Map()).keys()) {
            if (ff !== me.uid && !mine.has(ff)) score.set(ff, (score.get(ff) || 0) + 1);
        }
    }
    for (const u of state.users.values()) {
        if (!u.guest && u.uid !== me.uid && !mine.has(u.uid) && !score.has(u.uid)) score.set(u.uid, 0);
    }
    const list = [...score.entries()].sort((a, b) => b[1] - a[1]).slice(0, int(p.limit) || 20)
        .map(([uid, common]) => Object.assign(state.userView(uid), { common_friends: common }));
    return { list };
}

// POST /arena/user/contact/match {uid, contacts: [{phone, name}]} : each number of the phone's book
// with its status: 1 not a user (invite), 2 invited by me, 3 a user (add), 4 already a friend.
function contactMatch(p, ctx, me) {
    let book = p.contacts;
    if (typeof book === 'string') {
        try { book = JSON.parse(book); } catch (e) { book = []; }
    }
    const invited = me.invitedPhones || new Set();
    const contacts = (Array.isArray(book) ? book : []).map((c) => {
        const phone = String(c.phone || '');
        const uid = state.phones.get(phone) || 0;
        const user = uid ? state.users.get(uid) : null;
        const status = user ? (state.areFriends(me.uid, uid) ? 4 : 3) : (invited.has(phone) ? 2 : 1);
        return {
            uid: me.uid, contact_uid: uid, phone, name: String(c.name || (user && user.name) || ''),
            avatar: (user && user.avatar) || '', status,
        };
    });
    return { contacts };
}

// POST /arena/user/contact/invite {uid, contact_uid, phone} : the invitation SMS (printed, as
// SMS is a device); 10 when this number was invited before, 2 when it is no mobile number.
function contactInvite(p, ctx, me) {
    const phone = String(p.phone || '').trim();
    if (!/^1\d{10}$/.test(phone)) return fail(2, '无法联系到该号码');
    if (!me.invitedPhones) me.invitedPhones = new Set();
    if (me.invitedPhones.has(phone)) return fail(10, '已经邀请过了');
    me.invitedPhones.add(phone);
    state.log('SMS invitation to ' + phone + ' from ' + me.name);
    return { phone };
}

// Profile edits: POST /profile/user/avatar/post and /background/post {uid, avatar_url|image}
function avatarPost(p, ctx, me) {
    const url = String(p.avatar_url || p.image || p.avatar || '');
    if (!url) return fail(400, '图片地址为空');
    me.avatar = url;
    return state.userView(me);
}

function backgroundPost(p, ctx, me) {
    const url = String(p.avatar_url || p.image || p.background || '');
    if (!url) return fail(400, '图片地址为空');
    me.background = url;
    return state.userView(me);
}

// POST /profile/user/name/put {uid, name}
function namePut(p, ctx, me) {
    const name = String(p.name || '').trim();
    if (!name) return fail(400, '昵称不能为空');
    if (name.length > 20) return fail(400, '昵称太长了');
    if ([...state.users.values()].some((u) => u !== me && u.name === name)) return fail(1011, '这个昵称已经有人用了');
    me.name = name;
    return state.userView(me);
}

// POST /profile/user/career/put {uid, career}: one of the career list's texts.
function careerPut(p, ctx, me) {
    const text = String(p.career || '');
    if (!CAREERS.includes(text)) return fail(400, '请选择职业');
    me.career = text;
    return state.userView(me);
}

// POST /profile/user/interests/put {uid, interests} and /profile/user/topics/follow/put {uid, topics}
function listPut(field) {
    return auth((p, ctx, me) => {
        let v = p[field];
        if (typeof v === 'string') {
            try { v = JSON.parse(v); } catch (e) { v = v.split(','); }
        }
        me[field] = (Array.isArray(v) ? v : []).map((x) => int(x)).filter((x) => x);
        return { [field]: me[field] };
    });
}

// Blocking: a blocked user's friend requests and private messages are refused.
function blockPut(p, ctx, me) {
    const other = int(p.other_uid);
    if (!state.users.has(other) || other === me.uid) return fail(404, '用户不存在');
    if (!state.blocks.has(me.uid)) state.blocks.set(me.uid, new Set());
    const on = p.blocked === true || p.blocked === 'true' || p.blocked === 1 || p.blocked === '1';
    if (on) state.blocks.get(me.uid).add(other); else state.blocks.get(me.uid).delete(other);
    return { blocked: on };
}

function blockGet(p, ctx, me) {
    return { blocked: !!(state.blocks.get(me.uid) && state.blocks.get(me.uid).has(int(p.other_uid))) };
}

// POST /arena/room/private/remark/put {uid, room, other_uid, remark}
function remarkPut(p, ctx, me) {
    const chat = require('./chat');
    const other = int(p.other_uid);
    const room = state.rooms.get(String(p.room || '')) || (state.users.has(other) ? chat.privateRoom(me.uid, other) : null);
    if (!room || !room.members.includes(me.uid)) return fail(4001, '聊天不存在');
    const remark = String(p.remark || '').trim();
    if (remark.length > 20) return fail(400, '备注太长了');
    if (remark) room.remarks.set(me.uid, remark); else room.remarks.delete(me.uid);
    return { room: room.id, remark };
}

// GET /arena/user/message/unread/count?uid= : messages from others in the user's rooms that
// came after the last one the user fetched, acknowledged or sent there.
function unreadCount(p, ctx, me) {
    return { count: require('./chat').unreadFor(me.uid) };
}

// POST /user/app/device/info/post {uid, device_id, model, os, version}
function deviceInfo(p, ctx, me) {
    me.device = String(p.device_id || me.device || '');
    me.deviceInfo = { model: String(p.model || ''), os: String(p.os || ''), version: String(p.version || '') };
    return me.deviceInfo;
}

function locationPost(p, ctx, me) {
    me.location = { code: String(p.location_code || p.code || ''), name: String(p.location_name || p.name || p.address || '') };
    return { location: me.location };
}

// GET /profile/user/career/list : careers (id, name, career_text, color) and how many users chose each.
function careerList() {
    const counts = new Map();
    for (const u of state.users.values()) if (u.career) counts.set(u.career, (counts.get(u.career) || 0) + 1);
    return { list: CAREERS.map((name) => Object.assign(careerOf(name), { count: counts.get(name) || 0 })) };
}

// Recommended chat partners: users not yet friends, ranked by shared groups.
function recommendChatList(p, ctx, me) {
    const groups = require('./groups');
    const myGroups = new Set(groups.joinedGroups(me.uid).map((g) => g.id));
    const list = [...state.users.values()]
        .filter((u) => !u.guest && u.uid !== me.uid && !state.areFriends(me.uid, u.uid))
        .map((u) => ({ u, shared: groups.joinedGroups(u.uid).filter((g) => myGroups.has(g.id)).length }))
        .sort((a, b) => b.shared - a.shared)
        .slice(0, int(p.limit) || 20)
        .map(({ u, shared }) => Object.assign(state.userView(u), {
            descr: u.desc, gender: u.gender === 1 ? '男' : u.gender === 2 ? '女' : '',
            shared_groups: shared, selected: !!(me.chatSelected || new Set()).has(u.uid),
        }));
    return { list };
}

function recommendIntentGet(p, ctx, me) {
    return { intent: me.chatIntent === undefined ? 1 : me.chatIntent, state: me.chatIntent === undefined ? 1 : me.chatIntent };
}

function recommendIntentPost(p, ctx, me) {
    me.chatIntent = int(p.intent !== undefined ? p.intent : p.state);
    return { intent: me.chatIntent, state: me.chatIntent };
}

function recommendSelect(p, ctx, me) {
    const other = int(p.member_uid || p.other_uid);
    if (!state.users.has(other)) return fail(404, '用户不存在');
    if (!me.chatSelected) me.chatSelected = new Set();
    me.chatSelected.add(other);
    const mutual = !!(state.users.get(other).chatSelected && state.users.get(other).chatSelected.has(me.uid));
    let room = null;
    if (mutual) room = require('./chat').privateRoom(me.uid, other).id;
    return { matched: mutual, room };
}

// Notifications: list (newest first from start_key), fetch (newer than last_key), by types.
function notesOf(uid) {
    return state.notifications.filter((n) => n.uid === uid);
}

// Notification types: numeric codes (the app groups by them) and names (its push types).
const NOTE_TYPES = {
    group_lego_post: 1, group_lego_like: 2, group_lego_comment: 3, group_lego_comment_reply: 4,
    group_member_add: 5, group_lego_audit: 6, group_lego_forward: 7, group_relation_apply: 8,
    user_friend_apply: 10, user_friend_accept: 11, red_packet_grab: 12, token_packet_grab: 13,
};

// Each row: key (cursor), type code and name, who caused it (title, icon), a text, and the
// details as JSON text in "data".
function noteView(n) {
    const c = n.content || {};
    const actor = c.source_user || c.target_user || c.user || c.commenter || c.liker || c.auditor || {};
    const text = c.text || c.content || c.comment || '';
    return {
        key: n.key, id: n.key, uid: n.uid, type: NOTE_TYPES[n.type] || 0, type_name: n.type,
        created_at: n.created_at, title: actor.name || '', icon: actor.avatar || '',
        content: text,
        data: JSON.stringify(Object.assign({ title: actor.name || '', content: text }, c)),
    };
}

function typeMatches(n, types) {
    return !types || types.includes(n.type) || types.includes(String(NOTE_TYPES[n.type]));
}

function noteList(p, ctx, me) {
    const start = p.start_key ? Number(p.start_key) : Number.MAX_SAFE_INTEGER;
    const types = p.types ? String(p.types).split(',').filter(Boolean) : null;
    const rows = notesOf(me.uid).filter((n) => n.key < start && typeMatches(n, types))
        .sort((a, b) => (int(p.order) === 1 ? b.key - a.key : a.key - b.key))
        .slice(0, int(p.limit) || 20);
    return { list: rows.map(noteView) };
}

function noteFetch(p, ctx, me) {
    const last = Number(p.last_key || 0);
    const rows = notesOf(me.uid).filter((n) => n.key > last).sort((a, b) => a.key - b.key).slice(0, int(p.limit) || 400);
    return { list: rows.map(noteView) };
}

// GET /versions/get/by/channel?channel=&version_code= : the newest release for the channel
// (releases come from the seed).
function versionGet(p) {
    const channel = String(p.channel || 'default');
    const have = int(p.version_code);
    const list = (state.releases || []).filter((r) => r.channel === channel || r.channel === 'default')
        .sort((a, b) => b.version_code - a.version_code);
    const latest = list[0];
    if (!latest) return fail(404, '没有可用的版本');
    return {
        version_code: latest.version_code, version_name: latest.version_name, des: latest.des,
        download_url: 'https://downloads.example/apk/' + latest.version_name + '.apk',
        need_update: have > 0 && latest.version_code > have,
    };
}

// GET /arena/server/address/get : the socket server is this server.
function serverAddress() {
    return { address: state.serverAddress };
}

// GET /authorizer/check/token?token=&echostr=&mTimestamp=&signature= : unlocks the debug
// settings. The token must be the debug passphrase (seed) and the signature a hex digest (md5,
// sha1 or sha256) of passphrase + timestamp + echostr; the answer echoes echostr.
function checkToken(p) {
    const token = String(p.token || '');
    if (!state.debugPassphrase || token !== state.debugPassphrase) return fail(403, '口令验证错误');
    const signed = token + String(p.mTimestamp || p.timestamp || '') + String(p.echostr || '');
    const sig = String(p.signature || '').toLowerCase();
    if (!['md5', 'sha1', 'sha256'].some((alg) => crypto.createHash(alg).update(signed).digest('hex') === sig)) {
        return fail(403, '签名不匹配');
    }
    return String(p.echostr || '');
}

// Usage stats: stored as tracked events.
function statsPost(name) {
    return (p, ctx) => {
        state.track(ctx.me ? ctx.me.uid : int(p.uid), name, p);
        return { recorded: state.events.filter((e) => e.event === name).length };
    };
}

// Points and team (invite code) services.
// Level from activity score: every 100 points a level.
function pointsLevel(user) {
    const total = user.active_score || 0;
    return { level: 1 + Math.floor(total / 100), level_score: total % 100, total_score: total, level_delta: 100 - (total % 100) };
}

function pointsGet(p, ctx) {
    const user = state.users.get(int(p.uid)) || ctx.me;
    if (!user) return fail(404, '用户不存在');
    return { points: user.active_score, beans: state.wallet(user.uid).beans || 0, level: user.level };
}

function teamOf(uid) {
    const u = state.users.get(uid);
    // Six digits: the app's invite-code field takes numbers only and shows the code as a number.
    if (!u.inviteCode) u.inviteCode = String(100000 + uid * 7919 % 900000);
    return u;
}

function teamGet(p, ctx) {
    const user = state.users.get(int(p.uid)) || ctx.me;
    if (!user) return fail(404, '用户不存在');
    teamOf(user.uid);
    const members = [...state.users.values()].filter((u) => u.teamLeader === user.uid).map((u) => state.userView(u));
    return {
        invite_code: user.inviteCode, members, count: members.length, reward: members.length * 5,
        leader: user.teamLeader ? state.userView(user.teamLeader) : null,
    };
}

function teamJoin(p, ctx, me) {
    const code = String(p.invite_code || '').trim().toUpperCase();
    const leader = [...state.users.values()].find((u) => teamOf(u.uid).inviteCode === code);
    if (!leader) return fail(3001, '邀请码不存在');
    if (leader.uid === me.uid) return fail(3002, '不能填写自己的邀请码');
    if (me.teamLeader) return fail(3003, '你已经加入过战队了');
    me.teamLeader = leader.uid;
    state.wallet(leader.uid).money = round2(state.wallet(leader.uid).money + 5);
    return { leader: state.userView(leader) };
}

// Succeeds only while the user has no team yet: the app then offers the invite-code panel.
function teamJoinedCheck(p, ctx, me) {
    if (me.teamLeader) return fail(3003, '你已经加入过战队了', { joined: true, leader_uid: me.teamLeader });
    return { joined: false, leader_uid: 0 };
}

function round2(x) {
    return Math.round(x * 100) / 100;
}

module.exports = {
    '/user/app/verify_code/send': sendCode,
    '/user/app/login/by/captcha': loginByCode,
    '/user/app/register': register,
    '/user/app/uid/init': guest,
    '/user/app/login/by/third': thirdParty,
    '/user/app/logout': auth(logout),
    '/user/app/password/put': auth(passwordPut),
    '/user/app/device/info/post': auth(deviceInfo),
    '/profile/user/name/put': auth(namePut),
    '/profile/user/career/put': auth(careerPut),
    '/profile/user/interests/put': listPut('interests'),
    '/profile/user/topics/follow/put': listPut('topics'),
    '/arena/user/block/put': auth(blockPut),
    '/arena/user/block/get': auth(blockGet),
    '/arena/room/private/remark/put': auth(remarkPut),
    '/arena/user/message/unread/count': auth(unreadCount),
    '/user/app/get/user/by/uid': userByUid,
    '/user/app/get/user/by/account': userByAccount,
    '/chatroom/chatbot/get': chatbotGet,
    '/profile/user/introduction/get': auth(introduction),
    '/profile/user/avatar/post': auth(avatarPost),
    '/profile/user/background/post': auth(backgroundPost),
    '/profile/user/location/post': auth(locationPost),
    '/profile/user/career/list': careerList,
    '/profile/user/recommend/chat/list': auth(recommendChatList),
    '/profile/user/recommend/chat/intent/get': auth(recommendIntentGet),
    '/profile/user/recommend/chat/intent/post': auth(recommendIntentPost),
    '/profile/user/recommend/chat/select/post': auth(recommendSelect),
    '/arena/user/friend/list': auth(friendList),
    '/arena/user/friend/application/send': auth(applicationSend),
    '/arena/user/friend/application/accept': applicationAccept,
    '/arena/user/friend/del': auth(friendDel),
    '/arena/user/friend/status': auth(friendStatusRoute),
    '/arena/user/friend/recommend': auth(friendRecommend),
    '/arena/user/contact/match': auth(contactMatch),
    '/arena/user/contact/invite': auth(contactInvite),
    '/note_center/user/notification/list': auth(noteList),
    '/note_center/user/notification/list/by/types': auth(noteList),
    '/note_center/user/notification/fetch': auth(noteFetch),
    '/versions/get/by/channel': versionGet,
    '/arena/server/address/get': serverAddress,
    '/authorizer/check/token': checkToken,
    '/stats/post/user/activate/time': statsPost('activate_time'),
    '/stats/post/user/time/length': statsPost('time_length'),
    '/stats/user/session/share/post': statsPost('session_share'),
    '/points_center/user/points/get': pointsGet,
    '/youliao/user/team/get': teamGet,
    '/youliao/team/join/by/invite_code': auth(teamJoin),
    '/app/user/team/joined/check': auth(teamJoinedCheck),
};
