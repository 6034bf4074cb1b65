// Stands in for the app's backend: the reply envelope the app's callers read.
// Success: {"err_no":0,"err_code":0,"result":R, ...R's own keys}. Callers read fields both from
// "result" and from the top level, so R's keys are copied up; R also carries
// "err_code":0 and "error":{"err_code":0} because callers read result.err_code and
// result.error.err_code.
// Failure: err_no and err_code hold the code, err_msg the text, at the top, in result and in
// result.error. A handler returns a plain value for success or fail(code, msg) for failure.
'use strict';

function fail(code, msg, extra) {
    return { __err: true, code, msg, extra };
}

// Login's "not registered" answer: err_no 0, result.err_code only, no err_msg, so the app
// falls through to registration instead of toasting.
function softFail(code) {
    return { __soft: true, code };
}

function envelope(out) {
    if (out && out.__soft) {
        return { err_no: 0, result: { err_code: out.code } };
    }
    if (out && out.__err) {
        const error = { err_code: out.code, err_msg: out.msg };
        const result = Object.assign({ err_code: out.code, err_msg: out.msg, error }, out.extra || {});
        return { err_no: out.code, err_code: out.code, err_msg: out.msg, error, result };
    }
    if (out === undefined || out === null) out = {};
    const body = { err_no: 0, err_code: 0 };
    if (typeof out === 'object' && !Array.isArray(out)) {
        const result = Object.assign({ err_code: 0, error: { err_code: 0 } }, out);
        for (const k of Object.keys(result)) {
            if (!(k in body)) body[k] = result[k];
        }
        body.result = result;
    } else {
        body.result = out;
    }
    return body;
}

function reply(res, out, status) {
    const text = JSON.stringify(envelope(out));
    res.writeHead(status || 200, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(text);
}

module.exports = { fail, softFail, envelope, reply };
