// Stands in for the app's backend: the wallet (cash balance, crystal tokens, pay password) and
// red and crystal packets: create (INIT), fill up from the balance (ACTIVE; the app then posts it),
// grab (random or equal shares) until DONE, expiry after 24 hours with a refund, and records.
'use strict';

const crypto = require('crypto');
const state = require('./state');
const { fail } = state;

const int = state.intOf;
const auth = state.auth;
const EXPIRE_AFTER = 24 * 3600 * 1000;
const VERIFIED_FOR = 5 * 60 * 1000;
// The crystal token's id, the one the app looks for in its balances (AppConfig.getCommitId).
const TOKEN_ID = '7760cd7e39f01c9956c2423a0072a3d443a8e751';

function cents(x) {
    return Math.round(Number(x) * 100);
}

function yuan(c) {
    return Math.round(c) / 100;
}

function hashPassword(uid, pw) {
    return crypto.createHash('sha256').update(uid + ':' + String(pw)).digest('hex');
}

// Detail and summary: cash under total_money, tokens under balances.
function balances(uid) {
    const w = state.wallet(uid);
    // Each balance carries its token (the app reads token.exchange_rate); crystals count one to one.
    const list = [{ token_id: TOKEN_ID, name: '水晶', amount: yuan(w.coins.get(TOKEN_ID) || 0),
        token: { token_id: TOKEN_ID, name: '水晶', exchange_rate: 1 } }];
    for (const [id, amount] of w.coins) if (id !== TOKEN_ID) list.push({ token_id: id, name: id, amount: yuan(amount) });
    return list;
}

function detail(p, ctx, me) {
    expireOld();
    return { total_money: state.wallet(me.uid).money, balances: balances(me.uid) };
}

function passwordExists(p, ctx, me) {
    if (!state.wallet(me.uid).password) return fail(6001, '未设置支付密码');
    return { exists: true };
}

function passwordPut(p, ctx, me) {
    const w = state.wallet(me.uid);
    const pw = String(p.password || '');
    if (!pw) return fail(6002, '支付密码不能为空');
    // Changing an existing password needs the old one.
    if (w.password && p.old_password !== undefined && hashPassword(me.uid, p.old_password) !== w.password) {
        return fail(6003, '原支付密码错误');
    }
    w.password = hashPassword(me.uid, pw);
    w.verifiedAt = state.now();
    return { exists: true };
}

function passwordCheck(p, ctx, me) {
    const w = state.wallet(me.uid);
    if (!w.password) return fail(6001, '未设置支付密码');
    // The password comes in the request's body; one in the address is not taken.
    if (ctx.query.has('password') || hashPassword(me.uid, p.password || '') !== w.password) {
        w.failures = (w.failures || 0) + 1;
        return fail(6004, '支付密码错误');
    }
    w.failures = 0;
    w.verifiedAt = state.now();
    return { verified: true };
}

// Red packets.
function packetView(pk, viewerUid) {
    const coin = pk.kind === 'token';
    const mine = pk.records.find((r) => r.uid === viewerUid);
    const best = pk.state === 'DONE' && pk.records.length > 1
        ? pk.records.reduce((a, b) => (b.amount > a.amount ? b : a)) : null;
    const out = {
        packet_id: pk.id, sender_uid: pk.sender_uid, receive_uid: pk.receive_uid || 0,
        state: pk.state, type: pk.type, text: pk.text, content: JSON.stringify({ text: pk.text }),
        total_user: pk.total_user, remain_user: pk.total_user - pk.records.length,
        created_at: pk.created_at, room: pk.room, sender: state.userView(pk.sender_uid),
        records: pk.records.map((r) => {
            const u = state.userView(r.uid);
            return {
                uid: r.uid, name: u.name, avatar: u.avatar, user: u, money: yuan(r.amount), coin: yuan(r.amount),
                is_best: best === r, created_at: r.created_at,
            };
        }),
    };
    if (coin) {
        Object.assign(out, {
            token_id: pk.token_id, total_coin: yuan(pk.total), remain_coin: yuan(pk.remain),
            receive_coin: mine ? yuan(mine.amount) : 0,
        });
    } else {
        Object.assign(out, {
            total_money: yuan(pk.total), remain_money: yuan(pk.remain), receive_money: mine ? yuan(mine.amount) : 0,
        });
    }
    return out;
}

function expireOld() {
    const t = state.now();
    for (const pk of state.packets.values()) {
        if (pk.state === 'ACTIVE' && t - pk.created_at > EXPIRE_AFTER) {
            pk.state = 'EXPIRED';
            refund(pk);
        }
    }
}

function refund(pk) {
    const w = state.wallet(pk.sender_uid);
    if (pk.kind === 'token') w.coins.set(pk.token_id, (w.coins.get(pk.token_id) || 0) + pk.remain);
    else w.money = yuan(cents(w.money) + pk.remain);
    pk.remain = 0;
}

function createPacket(me, p, kind, type) {
    const room = state.rooms.get(String(p.room || ''));
    if (!room || !room.members.includes(me.uid)) return fail(7001, '聊天不存在');
    const total = cents(kind === 'token' ? p.total_coin : p.total_money);
    let users = type === 'PRIVATE' ? 1 : int(p.total_user);
    if (!(total > 0)) return fail(7002, '金额必须大于0');
    if (users < 1) return fail(7003, '红包个数至少为1');
    if (type !== 'PRIVATE' && users > room.members.length) return fail(7004, '红包个数不能超过群人数');
    if (total < users) return fail(7005, '每人至少0.01');
    if (kind === 'cash' && total > 20000 * users) return fail(7006, '单个红包不能超过200元');
    let text = '';
    try { text = JSON.parse(String(p.content || '{}')).text || ''; } catch (e) { text = String(p.content || ''); }
    let receive = 0;
    if (type === 'PRIVATE') {
        receive = int(p.receive_uid) || room.members.find((u) => u !== me.uid);
        if (!room.members.includes(receive) || receive === me.uid) return fail(7007, '收红包的人不在这个聊天中');
    }
    const pk = {
        id: state.next('packet'), kind, type, sender_uid: me.uid, receive_uid: receive, room: room.id,
        total, remain: total, total_user: users, text: text || '恭喜发财，大吉大利', state: 'INIT',
        token_id: kind === 'token' ? String(p.token_id || TOKEN_ID) : undefined,
        records: [], created_at: state.now(),
    };
    state.packets.set(pk.id, pk);
    return pk;
}

function packetReply(pk, uid) {
    const view = packetView(pk, uid);
    return { red_packet: view, token_packet: view, packet: view };
}

function createPrivate(p, ctx, me) {
    const pk = createPacket(me, p, 'cash', 'PRIVATE');
    return pk.__err ? pk : packetReply(pk, me.uid);
}

function createGroup(p, ctx, me) {
    const type = String(p.type || 'GROUP_RANDOM');
    if (!['GROUP_RANDOM', 'GROUP_COMMON'].includes(type)) return fail(7008, '红包类型不正确');
    const pk = createPacket(me, p, 'cash', type);
    return pk.__err ? pk : packetReply(pk, me.uid);
}

function createToken(p, ctx, me) {
    const room = state.rooms.get(String(p.room || ''));
    const type = room && room.type === 'private' ? 'PRIVATE' : String(p.type || 'GROUP_RANDOM');
    const pk = createPacket(me, p, 'token', type);
    return pk.__err ? pk : packetReply(pk, me.uid);
}

// Fill up: takes the money from the sender's balance (pay password checked in the last five
// minutes) and turns the packet ACTIVE; the app then posts the packet message to the room.
function fillUp(p, ctx, me) {
    const pk = state.packets.get(int(p.packet_id));
    if (!pk || pk.sender_uid !== me.uid) return fail(7009, '红包不存在');
    if (pk.state !== 'INIT') return fail(7010, '红包已经塞过钱了');
    const w = state.wallet(me.uid);
    if (!w.password) return fail(6001, '请先设置支付密码');
    if (!w.verifiedAt || state.now() - w.verifiedAt > VERIFIED_FOR) return fail(6005, '请先验证支付密码');
    if (pk.kind === 'token') {
        const have = w.coins.get(pk.token_id) || 0;
        if (have < pk.total) return fail(7011, '水晶余额不足');
        w.coins.set(pk.token_id, have - pk.total);
    } else {
        if (cents(w.money) < pk.total) return fail(7011, '余额不足，请先充值');
        w.money = yuan(cents(w.money) - pk.total);
    }
    pk.state = 'ACTIVE';
    pk.created_at = state.now();
    return packetReply(pk, me.uid);
}

function share(pk) {
    // Amounts are kept in cents; crystals are whole, so a token packet is shared in whole crystals.
    const unit = pk.kind === 'token' ? 100 : 1;
    const left = pk.total_user - pk.records.length;
    if (left === 1) return pk.remain;
    if (pk.type !== 'GROUP_RANDOM') return Math.floor(pk.total / pk.total_user / unit) * unit;
    // Random share: between 1 unit and twice the mean of what is left, leaving a unit for each.
    const units = Math.floor(pk.remain / unit);
    const max = Math.min(units - (left - 1), Math.floor((units / left) * 2));
    return unit * Math.max(1, crypto.randomInt(1, Math.max(2, max + 1)));
}

function grab(p, ctx, me) {
    expireOld();
    const pk = state.packets.get(int(p.packet_id));
    if (!pk) return fail(7009, '红包不存在');
    const room = state.rooms.get(pk.room);
    if (pk.state === 'INIT') return fail(7012, '红包还没有塞钱');
    if (pk.state === 'EXPIRED') return fail(7013, '红包已过期', packetReply(pk, me.uid));
    if (pk.records.some((r) => r.uid === me.uid)) return fail(7014, '你已经领过这个红包了', packetReply(pk, me.uid));
    if (pk.state === 'DONE') return fail(7015, '手慢了，红包派完了', packetReply(pk, me.uid));
    if (pk.type === 'PRIVATE' && pk.receive_uid !== me.uid) return fail(7016, '这个红包不是发给你的');
    if (pk.type !== 'PRIVATE' && !(room && room.members.includes(me.uid))) return fail(7017, '你不在这个群聊中');
    const amount = share(pk);
    pk.remain -= amount;
    pk.records.push({ uid: me.uid, amount, created_at: state.now() });
    if (pk.records.length >= pk.total_user || pk.remain <= 0) pk.state = 'DONE';
    const w = state.wallet(me.uid);
    if (pk.kind === 'token') w.coins.set(pk.token_id, (w.coins.get(pk.token_id) || 0) + amount);
    else w.money = yuan(cents(w.money) + amount);
    if (pk.sender_uid !== me.uid) {
        state.notify(pk.sender_uid, pk.kind === 'token' ? 'token_packet_grab' : 'red_packet_grab', {
            packet_id: pk.id, user: state.userView(me), money: yuan(amount), room: pk.room,
        });
    }
    return packetReply(pk, me.uid);
}

function packetGet(kind) {
    return (p, ctx) => {
        expireOld();
        const pk = state.packets.get(int(p.packet_id));
        if (!pk || pk.kind !== kind) return fail(7009, '红包不存在');
        const viewer = int(p.uid) || (ctx.me ? ctx.me.uid : 0);
        return packetView(pk, viewer);
    };
}

// Red or crystal packet records by year, newest first, paged by start_timestamp: those the user
// sent (with the user as "sender") or grabbed (as "reciever"), with totals for the year (cash
// under total_money/max_money, crystals under total_coin/max_coin).
function records(kind, dir) {
    return (p, ctx) => {
        const me = state.users.get(int(p.uid)) || ctx.me;
        if (!me) return fail(401, '请先登录');
        const year = int(p.year) || new Date().getFullYear();
        const inYear = (t) => new Date(t).getFullYear() === year;
        const when = (pk) => (dir === 'send' ? pk.created_at : pk.records.find((r) => r.uid === me.uid).created_at);
        const all = [...state.packets.values()].filter((pk) => pk.kind === kind && (dir === 'send'
            ? pk.sender_uid === me.uid && pk.state !== 'INIT' && inYear(pk.created_at)
            : pk.records.some((r) => r.uid === me.uid && inYear(r.created_at))))
            .sort((a, b) => when(b) - when(a));
        const amounts = all.map((pk) => (dir === 'send' ? pk.total : pk.records.find((r) => r.uid === me.uid).amount));
        const before = p.start_timestamp && Number(p.start_timestamp) > 0 ? Number(p.start_timestamp) : Number.MAX_SAFE_INTEGER;
        const page = all.filter((pk) => when(pk) < before).slice(0, int(p.limit) || 20);
        const total = yuan(amounts.reduce((a, b) => a + b, 0));
        const max = yuan(amounts.length ? Math.max(...amounts) : 0);
        return Object.assign({
            records: page.map((pk) => Object.assign(packetView(pk, me.uid), { created_at: when(pk) })),
            [dir === 'send' ? 'sender' : 'reciever']: state.userView(me),
            total_count: all.length,
            year,
        }, kind === 'token' ? { total_coin: Math.round(total), max_coin: Math.round(max) }
            : { total_money: total, max_money: max });
    };
}

module.exports = {
    '/wallet/user/wallet/detail': auth(detail),
    '/wallet/user/cash/summary/get': auth(detail),
    '/wallet/user/cash/password/exists': auth(passwordExists),
    '/wallet/user/cash/password/put': auth(passwordPut),
    '/wallet/user/cash/password/check': auth(passwordCheck),
    '/wallet/private/red_packet/create': auth(createPrivate),
    '/wallet/group/red_packet/create': auth(createGroup),
    '/wallet/token_packet/create': auth(createToken),
    '/wallet/red_packet/fillup': auth(fillUp),
    '/wallet/token_packet/fillup': auth(fillUp),
    '/wallet/red_packet/grab': auth(grab),
    '/wallet/token_packet/grab': auth(grab),
    '/wallet/red_packet/get': packetGet('cash'),
    '/wallet/token_packet/get': packetGet('token'),
    '/wallet/token_packet/send/list': records('token', 'send'),
    '/wallet/token_packet/recieve/list': records('token', 'receive'),
    '/wallet/red_packet/send/list': records('cash', 'send'),
    '/wallet/red_packet/recieve/list': records('cash', 'receive'),
};
