// Stand-in for the app's server (the .example hosts in the app's code), which cannot be had here:
// its REST API and its socket.io 2 events on one port, state in memory. Every answer is computed
// from what earlier requests stored. The show's side (account status, event state, minimum
// version) is set through the /show/ calls at the end, for runs and tests only.
//
// PORT in the environment (0 for any free port); the port is printed on start. Point the app at it
// with the system property api.base=http://127.0.0.1:PORT.
'use strict';

const http = require('http');
const crypto = require('crypto');
const querystring = require('querystring');

const MAX_PHOTO_BYTES = 5 * 1024 * 1024;

const users = new Map();       // _id -> user
const tokens = new Map();      // token -> _id
const files = new Map();       // path -> {type, data}
const checkIns = new Set();    // userId + " " + event + " " + contestant id
const votes = new Set();       // same key as checkIns
const show = {state: 'upcoming', event: 'event1', contestant: null, lastContestant: null, minVersion: '0'};

function id() {
    return crypto.randomBytes(12).toString('hex');
}

function publicUser(user, token) {
    return {token: token, _id: user._id, name: user.name, email: user.email, profileImage: user.profileImage};
}

function signIn(user) {
    const token = id();
    tokens.set(token, user._id);
    return publicUser(user, token);
}

function userByToken(token) {
    return users.get(tokens.get(token || ''));
}

function findUser(predicate) {
    for (const user of users.values()) {
        if (predicate(user)) return user;
    }
    return null;
}

function error(code, message) {
    return {status: {email_already_exists: 409, user_does_not_exists: 404, file_size_exceed: 413,
        token_expired: 401}[code] || (code.startsWith('user_is_not_local') || code === 'incorrect_credential' ? 401 : 422),
        body: {error: code, message: message}};
}

function compareVersions(a, b) {
    const x = String(a).split('.').map(Number);
    const y = String(b).split('.').map(Number);
    for (let i = 0; i < Math.max(x.length, y.length); i++) {
        const d = (x[i] || 0) - (y[i] || 0);
        if (d !== 0) return d;
    }
    return 0;
}

function parseMultipart(req, body) {
    const boundary = /boundary=("?)([^";]+)\1/.exec(req.headers['content-type'] || '');
    const parts = {};
    if (!boundary) return parts;
    const delimiter = Buffer.from('--' + boundary[2]);
    let start = body.indexOf(delimiter);
    while (start !== -1) {
        const next = body.indexOf(delimiter, start + delimiter.length);
        if (next === -1) break;
        const part = body.slice(start + delimiter.length + 2, next - 2);
        const headerEnd = part.indexOf('\r\n\r\n');
        const headers = part.slice(0, headerEnd).toString();
        const name = /name="([^"]*)"/.exec(headers);
        const filename = /filename="([^"]*)"/.exec(headers);
        const type = /content-type:\s*(\S+)/i.exec(headers);
        if (name) {
            parts[name[1]] = {filename: filename && filename[1], type: type ? type[1] : 'application/octet-stream',
                data: part.slice(headerEnd + 4)};
        }
        start = next;
    }
    return parts;
}

function oauth(provider, key, name) {
    let user = findUser(u => u.provider === provider && u.providerKey === key);
    if (!user) {
        user = {_id: id(), name: name, email: provider + '-' + key + '@users.invalid', password: null,
            provider: provider, providerKey: key, profileImage: '', status: 'pending'};
        users.set(user._id, user);
    }
    return {status: 200, body: signIn(user)};
}

const routes = {
    'POST /api/v1/users/signup': (req, p) => {
        if (!p.name || !p.email || !p.password) return error('validation_error', 'name, email and password are required');
        if (p.password !== p.passwordConfirm) return error('password_mismatch', 'Passwords do not match');
        if (findUser(u => u.email.toLowerCase() === p.email.toLowerCase())) return error('email_already_exists', 'Email already exists');
        const user = {_id: id(), name: p.name, email: p.email, password: p.password, provider: 'local',
            profileImage: '', status: 'pending'};
        users.set(user._id, user);
        return {status: 200, body: signIn(user)};
    },
    'POST /api/v1/users/login': (req, p) => {
        const user = findUser(u => u.email.toLowerCase() === String(p.email).toLowerCase());
        if (!user) return error('user_does_not_exists', 'User does not exist');
        if (user.provider !== 'local') return error('user_is_not_local_' + user.provider, 'Registered with ' + user.provider);
        if (user.password !== p.password) return error('incorrect_credential', 'Incorrect credentials');
        return {status: 200, body: signIn(user)};
    },
    'POST /api/v1/users/oauth/facebook': (req, p) => p.access_token ? oauth('facebook', p.access_token, 'Facebook user')
        : error('token_expired', 'access_token is required'),
    'POST /api/v1/users/oauth/google/android': (req, p) => p.access_token ? oauth('google', p.access_token, 'Google user')
        : error('token_expired', 'access_token is required'),
    'POST /api/v1/users/oauth/twitter': (req, p) => p.user_id && p.oauth_token && p.oauth_token_secret
        ? oauth('twitter', p.user_id, 'Twitter user') : error('token_expired', 'oauth_token, oauth_token_secret and user_id are required'),
    'POST /api/v1/users/forget': (req, p) => {
        const user = findUser(u => u.email.toLowerCase() === String(p.email).toLowerCase());
        if (!user) return error('user_does_not_exists', 'User does not exist');
        return {status: 200, body: {success: 'email_has_sent', message: 'A reset link has been sent to ' + user.email}};
    },
    'POST /api/v1/users/uploadPhoto': (req, p, body) => {
        const user = userByToken(req.headers.authorization);
        if (!user) return error('token_expired', 'Token expired');
        const photo = parseMultipart(req, body).photo;
        if (!photo || !photo.filename) return error('validation_error', 'photo is required');
        if (photo.data.length > MAX_PHOTO_BYTES) return error('file_size_exceed', 'File size exceeded');
        const path = '/uploads/' + user._id + '/' + encodeURIComponent(photo.filename);
        files.set(path, {type: photo.type, data: photo.data});
        user.profileImage = 'http://' + req.headers.host + path;
        user.status = 'pending';
        return {status: 200, body: {profileImage: user.profileImage}};
    },
    'GET /api/v1/users/isVerified': (req) => {
        const user = userByToken(req.headers.authorization);
        if (!user) return error('token_expired', 'Token expired');
        return {status: 200, body: {isVerified: user.status}};
    },
    'GET /api/v1/helth': (req) => ({status: 200, body: {
        force_update: compareVersions(req.headers['x-version'] || '0', show.minVersion) < 0}}),

    // The show's side.
    'POST /show/users/status': (req, p) => {
        const user = findUser(u => u.email.toLowerCase() === String(p.email).toLowerCase());
        if (!user || !['pending', 'verified', 'declined'].includes(p.status)) return error('validation_error', 'email or status');
        user.status = p.status;
        return {status: 200, body: {email: user.email, status: user.status}};
    },
    'POST /show/event': (req, p) => {
        if (!['upcoming', 'onboarding', 'waiting_to_air', 'air', 'waiting_to_next', 'done'].includes(p.state)) {
            return error('validation_error', 'unknown state');
        }
        if (p.contestant && (!show.contestant || show.contestant._id !== p.contestant._id)) {
            show.lastContestant = show.contestant;
            show.contestant = p.contestant;
        }
        if (p.state === 'waiting_to_next' && show.contestant) show.lastContestant = show.contestant;
        show.state = p.state;
        show.event = p.event || show.event;
        io.emit('event_update', {current_event: show.state});
        return {status: 200, body: show};
    },
    'POST /show/min-version': (req, p) => {
        show.minVersion = String(p.version);
        return {status: 200, body: {minVersion: show.minVersion}};
    },
};

function parseBody(req, body) {
    const type = req.headers['content-type'] || '';
    if (type.startsWith('application/json')) {
        try {
            return JSON.parse(body.toString() || '{}');
        } catch (e) {
            return {};
        }
    }
    if (type.startsWith('application/x-www-form-urlencoded')) return querystring.parse(body.toString());
    return {};
}

const server = http.createServer((req, res) => {
    const chunks = [];
    req.on('data', c => chunks.push(c));
    req.on('end', () => {
        const body = Buffer.concat(chunks);
        const path = req.url.split('?')[0];
        if (req.method === 'GET' && files.has(path)) {
            const file = files.get(path);
            res.writeHead(200, {'Content-Type': file.type});
            return res.end(file.data);
        }
        const route = routes[req.method + ' ' + path];
        const answer = route ? route(req, parseBody(req, body), body) : {status: 404, body: {error: 'not_found', message: path}};
        res.writeHead(answer.status, {'Content-Type': 'application/json'});
        res.end(JSON.stringify(answer.body));
    });
});

const io = require('socket.io')(server);

function key(userId, contestant) {
    return userId + ' ' + show.event + ' ' + (contestant ? contestant._id : '');
}

function currentEvent(user) {
    const event = {current_event: show.state};
    if (show.state === 'upcoming' || show.state === 'done') return event;
    event.event = show.event;
    event.eligible = user.status === 'verified';
    const contestant = show.state === 'waiting_to_next' ? show.lastContestant : show.contestant;
    const k = key(user._id, contestant);
    if (show.state !== 'waiting_to_next') event.isOnBoarded = checkIns.has(k);
    if (show.state === 'air' || show.state === 'waiting_to_next') event.isVoted = votes.has(k);
    if (show.state === 'onboarding' || show.state === 'air') event.contestantor = contestant;
    if (show.state === 'waiting_to_air') event.contestantor = contestant ? contestant._id : '';
    if (show.state === 'waiting_to_next') event.lastContestantor = contestant ? contestant._id : '';
    return event;
}

io.on('connection', socket => {
    let user = null;
    socket.on('login', token => {
        user = userByToken(token) || null;
        socket.emit('login_response', user ? 200 : 401);
    });
    socket.on('get_current_event', () => {
        if (user) socket.emit('current_event', currentEvent(user));
    });
    socket.on('onboarding', () => {
        if (!user || user.status !== 'verified') return socket.emit('onboarding', {code: 403});
        if (show.state !== 'onboarding' || !show.contestant) return socket.emit('onboarding', {code: 409});
        checkIns.add(key(user._id, show.contestant));
        socket.emit('onboarding', {code: 202});
    });
    socket.on('air', () => {
        if (!user || user.status !== 'verified') return socket.emit('air', {code: 403});
        const k = key(user._id, show.contestant);
        if (show.state !== 'air' || !show.contestant || votes.has(k)) return socket.emit('air', {code: 409});
        votes.add(k);
        socket.emit('air', {code: 202});
    });
});

server.listen(Number(process.env.PORT || 0), '127.0.0.1', () => {
    console.log('listening on ' + server.address().port);
});
