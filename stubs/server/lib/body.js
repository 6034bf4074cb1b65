// Stands in for the app's backend: reads a request body as JSON, a form, or multipart/form-data
// (uploads). Returns {fields, files}; files hold {name, filename, type, data: Buffer}.
'use strict';

function readAll(req) {
    return new Promise((resolve, reject) => {
        const chunks = [];
        req.on('data', (c) => chunks.push(c));
        req.on('end', () => resolve(Buffer.concat(chunks)));
        req.on('error', reject);
    });
}

function parseMultipart(buf, boundary) {
    const fields = {};
    const files = {};
    const sep = Buffer.from('--' + boundary);
    let pos = buf.indexOf(sep);
    while (pos >= 0) {
        let start = pos + sep.length;
        if (buf.slice(start, start + 2).toString() === '--') break;
        if (buf.slice(start, start + 2).toString() === '\r\n') start += 2;
        const headEnd = buf.indexOf('\r\n\r\n', start);
        if (headEnd < 0) break;
        const head = buf.slice(start, headEnd).toString('utf8');
        const next = buf.indexOf(sep, headEnd + 4);
        if (next < 0) break;
        let end = next;
        if (buf[end - 2] === 13 && buf[end - 1] === 10) end -= 2;
        const data = buf.slice(headEnd + 4, end);
        const name = (/name="([^"]*)"/i.exec(head) || [])[1];
        const filename = (/filename="([^"]*)"/i.exec(head) || [])[1];
        const type = (/content-type:\s*([^\r\n]+)/i.exec(head) || [])[1];
        if (name !== undefined) {
            if (filename !== undefined) files[name] = { name, filename, type, data };
            else fields[name] = data.toString('utf8');
        }
        pos = next;
    }
    return { fields, files };
}

async function parseBody(req) {
    if (req.method === 'GET' || req.method === 'HEAD') return { fields: {}, files: {} };
    const buf = await readAll(req);
    const type = String(req.headers['content-type'] || '');
    const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(type);
    if (/multipart\/form-data/i.test(type) && m) return parseMultipart(buf, m[1] || m[2]);
    const text = buf.toString('utf8').trim();
    if (!text) return { fields: {}, files: {} };
    if (text.startsWith('{')) {
        try {
            const obj = JSON.parse(text);
            return { fields: obj && typeof obj === 'object' ? obj : {}, files: {} };
        } catch (e) { /* falls through to form parsing */ }
    }
    if (text.startsWith('[')) {
        try { return { fields: { list: JSON.parse(text) }, files: {} }; } catch (e) { /* form */ }
    }
    return { fields: Object.fromEntries(new URLSearchParams(text)), files: {} };
}

module.exports = { parseBody };
