// Stands in for the app's backend and for the push service behind the Getui SDK: the app binds
// the SDK's client id to its user (POST /push/user/client/put {uid, client_id}); each
// notification stored for that user is queued as the payload the app's intent service reads
// ({type, content, data}), and the Getui stand-in takes them with GET /push/client/pull?client_id=.
'use strict';

const state = require('./state');

const clients = new Map();     // client id -> {uid, queue: [payload text]}

// What the pushed notification says after the name of whoever caused it.
const TEXTS = {
    group_lego_post: '发布了新帖子', group_lego_like: '赞了你的帖子', group_lego_comment: '评论了你的帖子',
    group_lego_comment_reply: '回复了你的评论', group_member_add: '加入了你的小组', group_lego_audit: '的投稿有了审核结果',
    group_lego_forward: '转发了你的帖子', group_relation_apply: '申请关联你的小组', user_friend_apply: '请求添加你为好友',
    user_friend_accept: '通过了你的好友请求', red_packet_grab: '领取了你的红包', token_packet_grab: '领取了你的水晶红包',
};

// Called when a notification is stored: queues it for every client bound to its user.
function deliver(note) {
    const c = note.content || {};
    const actor = Object.values(c).find((v) => v && typeof v === 'object' && v.name) || {};
    const payload = JSON.stringify({
        type: note.type,
        content: (actor.name || '') + (TEXTS[note.type] || ''),
        data: 'fensib://push?notification_key=' + note.key,
    });
    for (const client of clients.values()) {
        if (client.uid === note.uid) client.queue.push(payload);
    }
}

function bind(p, ctx, me) {
    clients.set(String(p.client_id), { uid: me.uid, queue: [] });
    return {};
}

// The payloads queued for a client since its last pull.
function pull(p) {
    const client = clients.get(String(p.client_id || ''));
    return { list: client ? client.queue.splice(0) : [] };
}

module.exports = {
    deliver,
    routes: {
        '/push/user/client/put': state.auth(bind),
        '/push/client/pull': pull,
    },
};
