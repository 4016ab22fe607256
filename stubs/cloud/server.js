// Stand-in for the controller's cloud backend (REST + Socket.IO), for tests and the start.
// It serves the API the app calls from what it is given: settings stored by PUT, values given by
// the controller side through POST /api/solars/<id>/values, weather given through PUT /api/weather.
// Any `hash` header is accepted. Usage: node server.js [port]  (0 = a free port; prints "listening <port>").
const http = require('http');

const settings = {};   // id -> settings text
const lastData = {};   // id -> flat last-data object
const templates = {};  // id -> {template number: name}
let weather = null;    // {temp, condition}

function reply(res, status, body, type) {
    res.writeHead(status, {'Content-Type': type || 'text/plain'});
    res.end(body);
}

// Counts of the channels, from the value keys (temp1.., rel1.., pwm1.., ana1.., temp_ext1.., exhaust1..).
function count(values, prefix) {
    return Object.keys(values).filter(k => new RegExp('^' + prefix + '\\d+$').test(k)).length;
}

const server = http.createServer((req, res) => {
    let body = '';
    req.on('data', chunk => body += chunk);
    req.on('end', () => {
        const url = new URL(req.url, 'http://localhost');
        const m = url.pathname.match(/^\/api\/solars\/([^/]+)\/([^/]+)$/);
        try {
            if (m && req.method === 'PUT' && m[2] === 'set-settings') {
                settings[m[1]] = JSON.parse(body).settings;
                return reply(res, 200, 'OK');
            }
            if (m && req.method === 'GET' && m[2] === 'get-settings') {
                if (settings[m[1]] === undefined) return reply(res, 404, 'no settings');
                return reply(res, 200, settings[m[1]]);
            }
            if (m && req.method === 'GET' && m[2] === 'last-data') {
                return reply(res, 200, JSON.stringify(lastData[m[1]] || {}), 'application/json');
            }
            if (m && req.method === 'POST' && m[2] === 'values') {
                const values = JSON.parse(body);
                const time = new Date().toISOString();
                lastData[m[1]] = Object.assign({}, values, {
                    sensor_count: count(values, 'temp'),
                    relay_count: count(values, 'rel'),
                    pwm_count: count(values, 'pwm'),
                    analog_count: count(values, 'ana'),
                    ruuvi_count: count(values, 'temp_ext'),
                    exhaust_count: count(values, 'exhaust'),
                    time: time
                });
                // The live event carries the relays as booleans.
                const live = {};
                for (const k of Object.keys(values))
                    live[k] = /^rel\d+$/.test(k) ? values[k] == 1 : values[k];
                // The live event's time is "yyyy-MM-dd HH:mm:ss", as the dashboard's live path shows it.
                io.emit('newSolarValue-' + m[1], {data: {time: time.replace('T', ' ').split('.')[0], values: live}});
                return reply(res, 200, 'OK');
            }
            if (m && req.method === 'PUT' && m[2] === 'templates') {
                const t = JSON.parse(body);
                templates[m[1]] = templates[m[1]] || {};
                templates[m[1]][t.template] = t.name;
                return reply(res, 200, 'OK');
            }
            if (url.pathname === '/api/weather' && req.method === 'PUT') {
                weather = JSON.parse(body);
                return reply(res, 200, 'OK');
            }
            if (url.pathname === '/api/weather' && req.method === 'GET') {
                if (!weather) return reply(res, 404, 'no weather');
                return reply(res, 200, JSON.stringify(weather), 'application/json');
            }
            reply(res, 404, 'not found');
        } catch (e) {
            reply(res, 400, String(e));
        }
    });
});

const io = require('socket.io')(server);

server.listen(Number(process.argv[2] || process.env.PORT || 0), '127.0.0.1', () => {
    console.log('listening ' + server.address().port);
});
