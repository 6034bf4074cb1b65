// Stands in for the app's backend: private rooms ("private_<a>_<b>") and group rooms
// ("expert_<n>") with members, messages with history, offline fetch and recall, pushed to the
// members' sockets; plus RTC call sessions pushed as "rtc_action".
'use strict';

const crypto = require('crypto');
const state = require('./state');
const { fail } = state;

const int = state.intOf;
const auth = state.auth;
const WITHDRAW_WINDOW = 2 * 60 * 1000;
const ROOM_CAPACITY = 500;
// Making a room (a group, or a private room asked for by the other user's uid, made on first ask)
// answers after a second, as a server does over a phone network: the app's contact picker closes
// the top page 200 ms after the choice and expects the new room to open after that.
const ROOM_MAKING_DELAY = 1000;

function late(fn) {
    return (p, ctx, me) => new Promise((resolve) => setTimeout(resolve, ROOM_MAKING_DELAY)).then(() => fn(p, ctx, me));
}

function privateRoomId(a, b) {
    const [x, y] = a < b ? [a, b] : [b, a];
    return 'private_' + x + '_' + y;
}

// The private room between two users, made on first use.
function privateRoom(a, b) {
    const id = privateRoomId(a, b);
    let room = state.rooms.get(id);
    if (!room) {
        room = {
            id, type: 'private', members: [Math.min(a, b), Math.max(a, b)], host: Math.min(a, b),
            backgrounds: new Map(), remarks: new Map(), created_at: state.now(), privity: 0, claps: 0,
        };
        state.rooms.set(id, room);
    }
    return room;
}

function roomView(room, me) {
    const base = {
        room: room.id, id: room.id, created_at: room.created_at,
        members: room.members.map((uid) => state.userView(uid)).filter(Boolean),
        size: room.members.length,
    };
    if (room.type === 'private') {
        const otherUid = room.members.find((u) => !me || u !== me.uid) || room.members[0];
        // A private room's members are plain uids (the app reads them as numbers).
        return Object.assign(base, {
            members: room.members.slice(),
            host: room.host, first_uid: room.members[0], second_uid: room.members[1],
            other: state.userView(otherUid),
            backgrounds: [...room.backgrounds.entries()].map(([uid, background]) => ({ uid, background })),
            remarks: [...room.remarks.entries()].map(([uid, remark]) => ({ uid, remark })),
            is_friend: me ? state.areFriends(me.uid, otherUid) : false,
        });
    }
    return Object.assign(base, {
        host: state.userView(room.host),
        members: room.members.filter((u) => u !== room.host).map((uid) => state.userView(uid)).filter(Boolean),
        name: room.name, avatar: room.avatar, desc: room.desc, background: room.background,
        group: room.group || '', visibility: room.visibility, announcement: room.desc,
        joined: me ? room.members.includes(me.uid) : false, capacity: ROOM_CAPACITY,
        recent_msgs: state.messages.filter((m) => m.room === room.id && !m.withdrawn).slice(-5).map(messageView),
        preset_msgs: room.presets || [],
        remarks: [...room.remarks.entries()].map(([uid, remark]) => ({ uid, remark })),
    });
}

function messageView(m) {
    return {
        msg_id: m.msg_id, room: m.room, source_uid: m.source_uid, target_uid: m.target_uid,
        // A recalled message keeps its content and is typed "withdrew": the app counts its items
        // and shows a placeholder for each.
        type: m.withdrawn ? 'withdrew' : m.type, content: m.content,
        created_at: m.created_at, withdrew: !!m.withdrawn, refer_msg_id: m.refer_msg_id,
        likes: m.likes || 0, user: state.userView(m.source_uid),
    };
}

// Read marks: per user and room, the highest msg_id the user fetched or sent there.
const readMarks = new Map();

function markRead(uid, roomId, msgId) {
    if (!readMarks.has(uid)) readMarks.set(uid, new Map());
    const marks = readMarks.get(uid);
    if ((marks.get(roomId) || 0) < msgId) marks.set(roomId, msgId);
}

function unreadFor(uid) {
    const marks = readMarks.get(uid) || new Map();
    return state.messages.filter((m) => m.source_uid !== uid && !m.withdrawn && m.msg_id > (marks.get(m.room) || 0)
        && roomMembers(m.room).includes(uid)).length;
}

function roomMembers(roomId) {
    const room = state.rooms.get(roomId);
    return room ? room.members : [];
}

// Stores a message and pushes it to the room's other members.
function storeMessage(user, room, p) {
    let contentObj;
    if (p.content && typeof p.content === 'object') contentObj = Object.assign({}, p.content);
    else {
        try { contentObj = JSON.parse(String(p.content || '{}')); } catch (e) { contentObj = { data: String(p.content) }; }
    }
    if (!contentObj || typeof contentObj !== 'object') contentObj = { data: String(p.content) };
    contentObj.from = 'userbot_' + user.uid;
    if (room.type === 'private') contentObj.to = 'userbot_' + room.members.find((u) => u !== user.uid);
    const m = {
        msg_id: state.next('msg'), room: room.id, source_uid: user.uid,
        target_uid: room.type === 'private' ? room.members.find((u) => u !== user.uid) : 0,
        type: String(p.type || 'text'), contentObj, content: JSON.stringify(contentObj),
        created_at: state.now(), refer_msg_id: p.refer_msg_id !== undefined ? int(p.refer_msg_id) : undefined,
    };
    state.messages.push(m);
    room.last_msg_id = m.msg_id;
    markRead(user.uid, room.id, m.msg_id);
    if (room.type === 'private') room.privity += 1;
    const view = messageView(m);
    for (const uid of room.members) {
        if (uid !== user.uid) state.push(uid, 'message', view, () => markRead(uid, room.id, m.msg_id));
    }
    return m;
}

// POST /arena/room/private/message/post {source_uid, target_uid, room, content, type}
function privatePost(p, ctx, me) {
    let room = state.rooms.get(String(p.room || ''));
    const target = int(p.target_uid);
    if (!room && target) room = privateRoom(me.uid, target);
    if (!room || room.type !== 'private') return fail(4001, '聊天不存在');
    if (!room.members.includes(me.uid)) return fail(4002, '你不在这个聊天中');
    const other = room.members.find((u) => u !== me.uid);
    if (state.blocks.get(other) && state.blocks.get(other).has(me.uid)) return fail(4003, '消息已发出，但被对方拒收了');
    const m = storeMessage(me, room, p);
    return { message: messageView(m) };
}

// POST /arena/room/expert/message/post {source_uid, room, content, type}
function expertPost(p, ctx, me) {
    const room = state.rooms.get(String(p.room || ''));
    if (!room || room.type !== 'expert') return fail(4001, '群聊不存在');
    if (!room.members.includes(me.uid)) return fail(4002, '你不在这个群聊中');
    if (room.muted && room.host !== me.uid) return fail(4004, '群主开启了全员禁言');
    const m = storeMessage(me, room, p);
    return { message: messageView(m) };
}

// A message emitted on the socket ("message" from PrivateTalkView) is stored the same way.
function postFromSocket(user, msg) {
    const room = state.rooms.get(String(msg.room));
    if (!room || !room.members.includes(user.uid)) return { err_no: 4002, err_msg: '你不在这个聊天中' };
    const m = storeMessage(user, room, msg);
    return { err_no: 0, result: { message: messageView(m) } };
}

// Recall: only the sender, only within two minutes; members get "message_withdrew".
function withdraw(p, ctx, me) {
    const m = state.messages.find((x) => x.msg_id === int(p.msg_id));
    if (!m) return fail(4005, '消息不存在');
    const room = state.rooms.get(m.room);
    const isHost = room && room.type === 'expert' && room.host === me.uid;
    if (m.source_uid !== me.uid && !isHost) return fail(4006, '只能撤回自己的消息');
    if (m.source_uid === me.uid && state.now() - m.created_at > WITHDRAW_WINDOW) return fail(4007, '超过2分钟的消息不能撤回');
    m.withdrawn = true;
    m.withdrawn_by = me.uid;
    const view = messageView(m);
    for (const uid of roomMembers(m.room)) if (uid !== me.uid) state.push(uid, 'message_withdrew', view);
    return { message: view };
}

// GET /arena/room/private/get?room= | ?other_uid=&uid=
function privateGet(p, ctx, me) {
    let room;
    if (p.room) {
        room = state.rooms.get(String(p.room));
        if (!room && /^private_\d+_\d+$/.test(String(p.room))) {
            const [, a, b] = String(p.room).split('_').map(Number);
            if (state.users.has(a) && state.users.has(b) && (a === me.uid || b === me.uid)) room = privateRoom(a, b);
        }
    } else if (int(p.other_uid)) {
        if (!state.users.has(int(p.other_uid))) return fail(404, '用户不存在');
        room = privateRoom(me.uid, int(p.other_uid));
    }
    if (!room) return fail(4001, '聊天不存在');
    if (!room.members.includes(me.uid)) return fail(4002, '你不在这个聊天中');
    return roomView(room, me);
}

function privateDestroy(p, ctx, me) {
    const id = privateRoomId(int(p.first_uid) || me.uid, int(p.second_uid));
    const room = state.rooms.get(id);
    if (!room || !room.members.includes(me.uid)) return fail(4001, '聊天不存在');
    room.clearedAt = Object.assign(room.clearedAt || {}, { [me.uid]: state.now() });
    return { room: id };
}

function privateBackground(p, ctx, me) {
    const room = state.rooms.get(String(p.room || ''));
    if (!room || !room.members.includes(me.uid)) return fail(4001, '聊天不存在');
    room.backgrounds.set(me.uid, String(p.background || ''));
    return roomView(room, me);
}

// GET /arena/room/private/message/get?uid=&msg_id=
function privateMessageGet(p, ctx, me) {
    const m = state.messages.find((x) => x.msg_id === int(p.msg_id));
    if (!m) return fail(4005, '消息不存在');
    if (!roomMembers(m.room).includes(me.uid)) return fail(4002, '你不在这个聊天中');
    // The card reads the message itself from the result.
    return Object.assign(messageView(m), { message: messageView(m), claps: m.claps || 0 });
}

// POST /arena/user/privity/claps/post {uid, msg_id}
function clapsPost(p, ctx, me) {
    const m = state.messages.find((x) => x.msg_id === int(p.msg_id));
    if (!m) return fail(4005, '消息不存在');
    const room = state.rooms.get(m.room);
    m.claps = (m.claps || 0) + 1;
    if (room) room.claps = (room.claps || 0) + 1;
    return { claps: m.claps, msg_id: m.msg_id };
}

// GET /arena/user/privity/score/get?first_uid=&second_uid=
function privityScore(p) {
    const a = int(p.first_uid);
    const b = int(p.second_uid);
    const room = state.rooms.get(privateRoomId(a, b));
    const legos = [...state.legos.values()];
    const count = (from, to, key) => legos.filter((l) => l.uid === to && l[key] && l[key].has(from)).length;
    const likes = count(a, b, 'likes') + count(b, a, 'likes');
    const comments = state.comments.filter((c) => {
        const l = state.legos.get(c.lego_id);
        return l && ((c.from_uid === a && l.uid === b) || (c.from_uid === b && l.uid === a));
    }).length;
    return {
        privity_score: (room ? room.privity + room.claps * 2 : 0) + likes * 3 + comments * 5,
        user_session_like: likes, user_session_comment: comments,
        user_session_forward: 0, user_session_audit: 0, claps: room ? room.claps : 0,
    };
}

// History: POST {uid, room, start_created_at, limit} -> history_list older than the cursor.
function historyList(p, ctx, me) {
    const room = state.rooms.get(String(p.room || ''));
    if (!room) return fail(4001, '聊天不存在');
    if (!room.members.includes(me.uid) && room.visibility !== 'PUBLIC') return fail(4002, '你不在这个聊天中');
    const before = p.start_created_at ? Number(p.start_created_at) : Number.MAX_SAFE_INTEGER;
    const cleared = (room.clearedAt || {})[me.uid] || 0;
    const rows = state.messages.filter((m) => m.room === room.id && m.created_at < before && m.created_at > cleared)
        .sort((a, b) => b.created_at - a.created_at)
        .slice(0, int(p.limit) || 10);
    if (rows.length) markRead(me.uid, room.id, Math.max(...rows.map((m) => m.msg_id)));
    return { history_list: rows.map(messageView), room: room.id };
}

// Offline fetch: messages after start_msg_id in the user's rooms, sent by others.
function offline(kind) {
    return auth((p, ctx, me) => {
        const after = Number(p.start_msg_id || 0);
        const rows = state.messages.filter((m) => m.msg_id > after && m.source_uid !== me.uid
            && m.room.startsWith(kind) && roomMembers(m.room).includes(me.uid))
            .slice(0, int(p.limit) || 50);
        const roomIds = [...new Set(rows.map((m) => m.room))];
        for (const m of rows) markRead(me.uid, m.room, m.msg_id);
        return {
            room_list: roomIds.map((id) => roomView(state.rooms.get(id), me)),
            message_list: rows.map(messageView),
        };
    });
}

// Group rooms.
function createExpertRoom(host, p) {
    const id = 'expert_' + state.next('room');
    const members = [host.uid];
    for (const uid of toList(p.members)) {
        const u = int(uid && uid.uid !== undefined ? uid.uid : uid);
        if (state.users.has(u) && !members.includes(u)) members.push(u);
    }
    const room = {
        id, type: 'expert', host: host.uid, members, name: String(p.name || ''),
        desc: String(p.desc || ''), background: String(p.background || ''), avatar: String(p.avatar || ''),
        group: String(p.group || ''), visibility: String(p.visibility || 'PRIVATE'),
        remarks: new Map(), created_at: state.now(),
    };
    if (!room.name) room.name = members.slice(0, 3).map((u) => state.users.get(u).name).join('、');
    state.rooms.set(id, room);
    systemMessage(room, host.name + ' 创建了群聊');
    return room;
}

function toList(v) {
    if (Array.isArray(v)) return v;
    if (typeof v === 'string' && v.trim().startsWith('[')) {
        try { return JSON.parse(v); } catch (e) { return []; }
    }
    if (v === undefined || v === null || v === '') return [];
    return String(v).split(',');
}

function systemMessage(room, text) {
    const m = {
        msg_id: state.next('msg'), room: room.id, source_uid: 0, target_uid: 0, type: 'system',
        contentObj: { text, data: text }, content: JSON.stringify({ text, data: text }), created_at: state.now(),
    };
    state.messages.push(m);
    for (const uid of room.members) state.push(uid, 'message', messageView(m));
}

// POST /arena/room/expert/post {uid, name, desc, group, background, members, visibility}
function expertCreate(p, ctx, me) {
    if (toList(p.members).length === 0 && !p.group) return fail(4010, '请至少选择一位成员');
    const room = createExpertRoom(me, p);
    const view = roomView(room, me);
    return { room_expert: Object.assign({}, view, { host: state.userView(room.host), joined: true }), room: room.id };
}

function expertRoom(p, ctx) {
    const room = state.rooms.get(String(p.room || ''));
    return room && room.type === 'expert' ? room : null;
}

// GET /arena/room/expert/get?uid=&room= | ?expert_uid=
function expertGet(p, ctx, me) {
    let room = expertRoom(p, ctx);
    if (!room && p.expert_uid) room = [...state.rooms.values()].find((r) => r.type === 'expert' && r.host === int(p.expert_uid));
    if (!room) return fail(4001, '群聊不存在');
    return roomView(room, me);
}

function expertJoin(p, ctx, me) {
    const room = expertRoom(p, ctx);
    if (!room) return fail(4001, '群聊不存在');
    if (room.members.includes(me.uid)) return Object.assign(roomView(room, me), { joined: true });
    if (room.visibility !== 'PUBLIC' && !(room.invited || []).includes(me.uid)) {
        // A room tied to a group admits that group's members.
        const g = room.group && state.groups.get(room.group);
        if (!(g && g.members.has(me.uid))) return fail(4011, '该群聊需要群成员邀请才能加入');
    }
    if (room.members.length >= ROOM_CAPACITY) return fail(4014, '群聊人数已满');
    room.members.push(me.uid);
    systemMessage(room, me.name + ' 加入了群聊');
    return Object.assign(roomView(room, me), { joined: true });
}

function expertLeave(p, ctx, me) {
    const room = expertRoom(p, ctx);
    if (!room) return fail(4001, '群聊不存在');
    if (!room.members.includes(me.uid)) return fail(4002, '你不在这个群聊中');
    room.members = room.members.filter((u) => u !== me.uid);
    if (room.host === me.uid) room.host = room.members[0] || 0;
    systemMessage(room, me.name + ' 退出了群聊');
    return { room: room.id, joined: false };
}

function membersAdd(p, ctx, me) {
    const room = expertRoom(p, ctx);
    if (!room) return fail(4001, '群聊不存在');
    if (!room.members.includes(me.uid)) return fail(4002, '你不在这个群聊中');
    const added = [];
    for (const uid of toList(p.members)) {
        const u = int(uid);
        if (state.users.has(u) && !room.members.includes(u)) {
            if (room.members.length >= ROOM_CAPACITY) return fail(4014, '群聊人数已满');
            room.members.push(u);
            added.push(state.users.get(u).name);
        }
    }
    if (!added.length) return fail(4012, '所选的人已经在群聊中');
    systemMessage(room, me.name + ' 邀请 ' + added.join('、') + ' 加入了群聊');
    return roomView(room, me);
}

function membersRemove(p, ctx, me) {
    const room = expertRoom(p, ctx);
    if (!room) return fail(4001, '群聊不存在');
    if (room.host !== me.uid) return fail(4013, '只有群主可以移除成员');
    const remove = new Set(toList(p.members).map(int).filter((u) => u !== room.host));
    room.members = room.members.filter((u) => !remove.has(u));
    return roomView(room, me);
}

function membersList(p, ctx) {
    const room = expertRoom(p, ctx);
    if (!room) return fail(4001, '群聊不存在');
    const view = roomView(room, ctx.me);
    return { host: view.host, members: view.members, total: room.members.length };
}

// GET ...members/list/by/name?room=&start_uid=&limit= : members sorted by name, paged by uid;
// a page past the last member is a failure, which the app's member list reads as the end.
function membersByName(p, ctx) {
    const room = expertRoom(p, ctx);
    if (!room) return fail(4001, '群聊不存在');
    const sorted = room.members.filter((u) => u !== room.host).map((u) => state.users.get(u)).filter(Boolean)
        .sort((a, b) => a.name.localeCompare(b.name, 'zh'));
    const start = int(p.start_uid);
    const from = start ? sorted.findIndex((u) => u.uid === start) + 1 : 0;
    const page = sorted.slice(from, from + (int(p.limit) || 20));
    if (start && !page.length) return fail(4016, '没有更多成员了');
    return { host: state.userView(room.host), members: page.map(state.userView), total: room.members.length };
}

function membersCount(p, ctx) {
    const room = expertRoom(p, ctx);
    if (!room) return fail(4001, '群聊不存在');
    return { count: room.members.length };
}

function expertPut(field) {
    return auth((p, ctx, me) => {
        const room = expertRoom(p, ctx);
        if (!room) return fail(4001, '群聊不存在');
        if (!room.members.includes(me.uid)) return fail(4002, '你不在这个群聊中');
        if (field === 'name') {
            const name = String(p.name || '').trim();
            if (!name) return fail(400, '群名称不能为空');
            room.name = name;
            systemMessage(room, me.name + ' 修改群名为“' + name + '”');
        } else if (field === 'desc') {
            if (room.host !== me.uid) return fail(4013, '只有群主可以修改群公告');
            room.desc = String(p.desc || '');
        } else {
            room[field] = String(p[field] || '');
        }
        return roomView(room, me);
    });
}

// GET /arena/room/expert/group/get?uid=&room= : the community group a room belongs to.
function expertGroupGet(p, ctx) {
    const room = expertRoom(p, ctx);
    if (!room) return fail(4001, '群聊不存在');
    const groups = require('./groups');
    const g = room.group && state.groups.get(room.group);
    if (!g) return fail(4015, '这个群聊没有关联小组');
    return { group: groups.groupView(g, ctx.me), room: room.id };
}

// GET /arena/room/stock/get?room= : message statistics of a room (its "stock board").
function stockGet(p, ctx) {
    const room = state.rooms.get(String(p.room || ''));
    if (!room) return fail(4001, '群聊不存在');
    const counts = new Map();
    for (const m of state.messages) if (m.room === room.id && m.source_uid) counts.set(m.source_uid, (counts.get(m.source_uid) || 0) + 1);
    const list = [...counts.entries()].sort((a, b) => b[1] - a[1])
        .map(([uid, n]) => Object.assign(state.userView(uid), { count: n }));
    return { list, total: list.reduce((s, x) => s + x.count, 0) };
}

// RTC call sessions.
function rtcView(s) {
    return {
        session_id: s.id, room: s.room, source_uid: s.source_uid, target_uid: s.target_uid,
        type: s.type, state: s.state, content: s.content || '', created_at: s.created_at,
        duration: s.duration || 0, sound_only: !!s.sound_only,
        source_user: state.userView(s.source_uid), target_user: state.userView(s.target_uid),
    };
}

function rtcPush(s, action, toUid) {
    state.push(toUid, 'rtc_action', { action, session: rtcView(s) });
}

function rtcCreate(p, ctx, me) {
    const room = state.rooms.get(String(p.room || ''));
    if (!room || !room.members.includes(me.uid)) return fail(4001, '聊天不存在');
    const target = room.type === 'private' ? room.members.find((u) => u !== me.uid) : int(p.target_uid);
    const busy = [...state.rtc.values()].find((s) => ['WAITING', 'TALKING'].includes(s.state)
        && [s.source_uid, s.target_uid].some((u) => u === target));
    if (busy) return fail(5001, '对方正在通话中');
    const s = {
        id: state.next('rtc'), room: room.id, source_uid: me.uid, target_uid: target,
        type: String(p.type || 'VIDEO').toUpperCase(), state: 'INIT', created_at: state.now(),
    };
    state.rtc.set(s.id, s);
    return { session: rtcView(s) };
}

function rtcSession(p, ctx) {
    const s = state.rtc.get(int(p.session_id));
    if (!s || !ctx.me || ![s.source_uid, s.target_uid].includes(ctx.me.uid)) return null;
    return s;
}

function rtcGet(p, ctx) {
    const s = rtcSession(p, ctx);
    if (!s) return fail(5002, '通话不存在');
    return Object.assign(rtcView(s), { session: rtcView(s) });
}

function rtcCall(p, ctx) {
    const s = rtcSession(p, ctx);
    if (!s) return fail(5002, '通话不存在');
    s.state = 'WAITING';
    rtcPush(s, 'RTC_CALL', s.target_uid);
    return { session: rtcView(s) };
}

function rtcPickUp(p, ctx) {
    const s = rtcSession(p, ctx);
    if (!s) return fail(5002, '通话不存在');
    if (s.state !== 'WAITING') return fail(5003, '通话已结束');
    s.state = 'TALKING';
    s.picked_at = state.now();
    rtcPush(s, 'RTC_PICK_UP', s.source_uid);
    return { session: rtcView(s) };
}

function rtcHangUp(p, ctx) {
    const s = rtcSession(p, ctx);
    if (!s) return fail(5002, '通话不存在');
    const me = ctx.me;
    s.duration = s.picked_at ? Math.round((state.now() - s.picked_at) / 1000) : 0;
    s.state = 'HUNG_UP';
    rtcPush(s, 'RTC_HANG_UP', me.uid === s.source_uid ? s.target_uid : s.source_uid);
    const room = state.rooms.get(s.room);
    if (room) {
        const text = s.picked_at ? '通话时长 ' + Math.floor(s.duration / 60) + ':' + String(s.duration % 60).padStart(2, '0') : '通话已取消';
        const m = storeMessage(state.users.get(s.source_uid), room, { type: 'text', content: { data: text } });
        state.push(s.source_uid, 'message', messageView(m)); // the caller gets the line too
    }
    return { session: rtcView(s) };
}

function rtcSoundOnly(p, ctx) {
    const s = rtcSession(p, ctx);
    if (!s) return fail(5002, '通话不存在');
    s.sound_only = true;
    s.type = 'AUDIO';
    rtcPush(s, 'RTC_SOUND_ONLY', ctx.me.uid === s.source_uid ? s.target_uid : s.source_uid);
    return { session: rtcView(s) };
}

// POST /live/rtc/room/token/get {uid, room}: a room token the RTC stand-in joins with, in the
// SDK's form "<key>:<sign>:<base64url room data>" naming the room and the user.
function rtcToken(p, ctx, me) {
    const room = state.rooms.get(String(p.room || ''));
    if (!room || !room.members.includes(me.uid)) return fail(4001, '聊天不存在');
    const data = Buffer.from(JSON.stringify({ appId: 'fensib', roomName: room.id, userId: String(me.uid),
        expireAt: Math.floor(state.now() / 1000) + 3600, permission: 'user' })).toString('base64url');
    const sign = crypto.createHmac('sha1', 'rtc').update(data).digest('base64url');
    return { token: 'stand-in:' + sign + ':' + data, room: room.id, uid: me.uid };
}

// GET /rtc/room/users?room= : for the RTC stand-in (the SDK's server), who is in a call's room and
// what they publish. The caller joins when calling, the callee after picking up.
function rtcRoomUsers(p) {
    const users = [];
    for (const s of state.rtc.values()) {
        if (s.room !== String(p.room || '') || !['WAITING', 'TALKING'].includes(s.state)) continue;
        const tracks = s.type === 'VIDEO' && !s.sound_only ? ['audio', 'video'] : ['audio'];
        users.push({ userId: String(s.source_uid), tracks });
        if (s.state === 'TALKING') users.push({ userId: String(s.target_uid), tracks });
    }
    return { users };
}

module.exports = {
    '/arena/room/private/message/post': auth(privatePost),
    '/arena/room/expert/message/post': auth(expertPost),
    '/arena/room/private/withdraw': auth(withdraw),
    '/arena/room/expert/message/withdraw': auth(withdraw),
    '/arena/room/private/get': auth((p, ctx, me) => (p.room ? privateGet : late(privateGet))(p, ctx, me)),
    '/arena/room/private/destroy': auth(privateDestroy),
    '/arena/room/private/background/put': auth(privateBackground),
    '/arena/room/private/message/get': auth(privateMessageGet),
    '/arena/user/privity/claps/post': auth(clapsPost),
    '/arena/user/privity/score/get': privityScore,
    '/arena/room/history/list/by/created_at': auth(historyList),
    '/arena/room/expert/message/list/by/created_at': auth(historyList),
    '/arena/room/private/message/offline/fetch': offline('private'),
    '/arena/room/expert/message/offline/fetch': offline('expert'),
    '/arena/room/expert/post': auth(late(expertCreate)),
    '/arena/room/expert/get': auth(expertGet),
    '/arena/room/expert/join': auth(expertJoin),
    '/arena/room/expert/leave': auth(expertLeave),
    '/arena/room/expert/members/add': auth(membersAdd),
    '/arena/room/expert/members/remove': auth(membersRemove),
    '/arena/room/expert/members/list': membersList,
    '/arena/room/expert/members/list/by/name': membersByName,
    '/arena/room/expert/members/count': membersCount,
    '/arena/room/expert/name/put': expertPut('name'),
    '/arena/room/expert/desc/put': expertPut('desc'),
    '/arena/room/expert/background/put': expertPut('background'),
    '/arena/room/expert/avatar/put': expertPut('avatar'),
    '/arena/room/expert/group/get': expertGroupGet,
    '/arena/room/stock/get': stockGet,
    '/live/rtc/session/create': auth(rtcCreate),
    '/live/rtc/session/get': rtcGet,
    '/live/rtc/session/call': rtcCall,
    '/live/rtc/session/pick_up': rtcPickUp,
    '/live/rtc/session/hang_up': rtcHangUp,
    '/live/rtc/session/sound_only': rtcSoundOnly,
    '/live/rtc/room/token/get': auth(rtcToken),
    '/rtc/room/users': rtcRoomUsers,
};
// Used by other modules (not routes).
Object.defineProperty(module.exports, 'privateRoom', { value: privateRoom, enumerable: false });
Object.defineProperty(module.exports, 'postFromSocket', { value: postFromSocket, enumerable: false });
Object.defineProperty(module.exports, 'createExpertRoom', { value: createExpertRoom, enumerable: false });
Object.defineProperty(module.exports, 'unreadFor', { value: unreadFor, enumerable: false });
Object.defineProperty(module.exports, 'markRead', { value: markRead, enumerable: false });
