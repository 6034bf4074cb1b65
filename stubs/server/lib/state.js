// Stands in for the app's backend: the in-memory state every answer is computed from, the
// lookups shared by the route modules, and pushes to a user's sockets.
'use strict';

const crypto = require('crypto');

const state = {
    users: new Map(),          // uid -> user
    tokens: new Map(),         // token -> uid
    phones: new Map(),         // phone -> uid
    codes: new Map(),          // phone -> {code, expires}
    friends: new Map(),        // uid -> Map(otherUid -> created_at)
    applications: [],          // {id, source_uid, target_uid, state, created_at, text}
    blocks: new Map(),         // uid -> Set(otherUid)
    rooms: new Map(),          // room id -> room
    messages: [],              // every room message, msg_id ascending
    groups: new Map(),         // group id -> group
    legos: new Map(),          // lego id -> post
    comments: [],              // {msg_id, lego_id, from_uid, content, refer_msg_id, created_at, likes:Set}
    favorites: new Map(),      // uid -> Map(lego id -> created_at)
    articleFavorites: [],      // {id, uid, content, created_at}
    notifications: [],         // {key, uid, type, content, created_at, read}
    wallets: new Map(),        // uid -> {money, password, coins: Map(token_id -> amount)}
    packets: new Map(),        // packet id -> red or crystal packet
    rtc: new Map(),            // session id -> session
    topics: new Map(),         // topic id -> topic
    events: [],                // tracked socket events
    online: new Map(),         // uid -> connected sockets
    seq: { uid: 10000, msg: 1000, lego: 5000, comment: 100, note: 1, packet: 900, rtc: 70, group: 300, topic: 40, room: 60, app: 1 },
    io: null,
    serverAddress: '',
    log: console.log,
};

state.next = function (name) {
    state.seq[name] += 1;
    return state.seq[name];
};

state.now = () => Date.now();

state.defaultAvatar = 'https://image.example/avatar/default_avatar.png';

state.newUser = function (fields) {
    const uid = fields.uid || state.next('uid');
    if (uid > state.seq.uid) state.seq.uid = uid;
    const user = Object.assign({
        uid,
        name: '用户' + uid,
        avatar: state.defaultAvatar,
        gender: 0,
        desc: '',
        background: '',
        birthday: '',
        level: 1,
        title: '',
        active_score: 0,
        account: String(uid),
        phone: '',
        career: '',
        location: null,
        friend_visibility: 'PUBLIC',
        created_at: state.now(),
        token: crypto.randomBytes(16).toString('hex'),
    }, fields);
    state.users.set(uid, user);
    state.tokens.set(user.token, uid);
    if (user.phone) state.phones.set(user.phone, uid);
    // A new account starts with a welcome credit: cash, crystals (in hundredths) and beans.
    const coins = new Map([['7760cd7e39f01c9956c2423a0072a3d443a8e751', Math.round((fields.coins === undefined ? 100 : fields.coins) * 100)]]);
    state.wallets.set(uid, { money: fields.money === undefined ? 0 : fields.money, password: '', coins, beans: fields.beans === undefined ? 10 : fields.beans });
    return user;
};

// Careers a user picks from; colours follow the position.
state.CAREERS = ['学生', '互联网', '金融', '教育', '医疗', '设计', '媒体', '制造', '服务业', '自由职业', '其他'];
const COLORS = ['#4A90E2', '#50E3C2', '#F5A623', '#D0021B', '#7ED321', '#9013FE', '#BD10E0', '#8B572A', '#417505', '#F8E71C', '#9B9B9B'];
state.careerOf = function (name) {
    const i = state.CAREERS.indexOf(name);
    if (i < 0) return null;
    return { id: i + 1, name, career_text: name, color: COLORS[i % COLORS.length] };
};

// Public view of a user, the keys WaUserInfoModel reads.
state.userView = function (u) {
    if (typeof u === 'number' || typeof u === 'string') u = state.users.get(parseInt(u, 10));
    if (!u) return null;
    return {
        uid: u.uid, name: u.name, avatar: u.avatar, gender: u.gender, desc: u.desc,
        background: u.background, birthday: u.birthday, level: 1 + Math.floor((u.active_score || 0) / 100), title: u.title,
        active_score: u.active_score, account: u.account, career: state.careerOf(u.career),
    };
};

// A handler returns a plain value for success, or fail(code, msg) for a failure; softFail is
// the one failure without a message (sign-in with an unregistered number answers 1009).
state.fail = function (code, msg, extra) {
    return { __err: true, code, msg, extra };
};

state.softFail = function (code) {
    return { __soft: true, code };
};

// A post or message body is pieces joined by "||": plain text, or JSON for images, files,
// news and the like.
state.pieces = function (answer) {
    return String(answer || '').split('||').filter((x) => x).map((text) => {
        let json = null;
        if (text.trim().startsWith('{')) {
            try { json = JSON.parse(text); } catch (e) { json = null; }
        }
        return { text, json };
    });
};

// Wraps a handler that needs a signed-in caller: it gets the caller as a third argument.
state.auth = function (fn) {
    return (p, ctx) => (ctx.me ? fn(p, ctx, ctx.me) : state.fail(401, '请先登录'));
};

state.intOf = function (v) {
    const n = parseInt(v, 10);
    return isNaN(n) ? 0 : n;
};

// The caller: its token (header or parameter) first, else the uid the request names.
state.identify = function (req, params) {
    let token = req.headers['token'] || req.headers['x-token'] || req.headers['user-token'] || '';
    const auth = req.headers['authorization'] || '';
    if (!token && auth) token = auth.replace(/^Bearer\s+/i, '');
    if (!token) token = params.token || params.user_token || '';
    if (token && state.tokens.has(String(token))) return state.users.get(state.tokens.get(String(token)));
    for (const k of ['uid', 'source_uid', 'sender_uid', 'first_uid', 'user_id', 'from_uid', 'founder_uid']) {
        const uid = state.intOf(params[k]);
        if (uid && state.users.has(uid)) return state.users.get(uid);
    }
    return null;
};

state.areFriends = function (a, b) {
    return !!(state.friends.get(a) && state.friends.get(a).has(b));
};

state.makeFriends = function (a, b) {
    const t = state.now();
    if (!state.friends.has(a)) state.friends.set(a, new Map());
    if (!state.friends.has(b)) state.friends.set(b, new Map());
    state.friends.get(a).set(b, t);
    state.friends.get(b).set(a, t);
};

state.wallet = function (uid) {
    if (!state.wallets.has(uid)) state.wallets.set(uid, { money: 0, password: '', coins: new Map() });
    return state.wallets.get(uid);
};

state.notify = function (uid, type, content) {
    const note = { key: state.next('note'), uid, type, content, created_at: state.now() };
    state.notifications.push(note);
    state.push(uid, 'new_user_notification', Object.assign({ key: note.key, type, created_at: note.created_at }, content));
    require('./push').deliver(note);
    return note;
};

// Sends an event to every socket a user registered; the app acks message events, and onAck
// runs when at least one of the user's sockets did.
state.push = function (uid, event, payload, onAck) {
    if (!state.io) return;
    state.io.to('user:' + uid).timeout(10000).emit(event, payload, (err, responses) => {
        if (onAck && responses && responses.length) onAck(responses);
    });
};

state.track = function (uid, event, data) {
    state.events.push({ uid: uid || 0, event, data, created_at: state.now() });
    if (state.events.length > 2000) state.events.shift();
};

// Seed: a few users, friendships, groups and posts so that screens have something to show.
state.load = function (seed) {
    for (const u of seed.users || []) state.newUser(u);
    for (const [a, b] of seed.friends || []) state.makeFriends(a, b);
    const groups = require('./groups');
    for (const g of seed.groups || []) groups.createGroup(state.users.get(g.host), g);
    for (const p of seed.posts || []) groups.createLego(state.users.get(p.uid), p.text, p.groups || [], {});
    for (const t of seed.topics || []) {
        const topic = groups.createTopic(t.text, t.group);
        if (t.group) topic.scores.set(t.group, 0);
    }
    state.stickers = seed.stickers || [];
    state.releases = seed.releases || [];
    state.debugPassphrase = seed.debug_passphrase || '';
};

module.exports = state;
