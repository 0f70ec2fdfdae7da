// Stand-in for the app's hosted Parse backend and for the Google Geocoding API: a real
// parse-server on PostgreSQL (cloud code in cloud/main.js), files kept on disk, LiveQuery on
// the same port, and a /geocode/json route answering from the zipcodes package's gazetteer.
// Listens on loopback only. Started by start.sh, which sets the environment below.
const fs = require('fs');
const path = require('path');
const http = require('http');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const zipcodes = require('zipcodes');

const HOST = '127.0.0.1';
const PORT = +(process.env.PORT || 1337);
const DATA = process.env.BACKEND_DATA || path.join(__dirname, '.data');
const serverURL = `http://${HOST}:${PORT}/parse`;

// The files adapter keeps its files under the working directory.
fs.mkdirSync(DATA, { recursive: true });
process.chdir(DATA);

// ---- Geocoding, in the shape of Google's geocode/json answer ----
const US = Object.fromEntries(Object.entries(zipcodes.states.full).map(([n, a]) => [a, n.toLowerCase().replace(/\b\w/g, c => c.toUpperCase())]));
const places = Object.values(zipcodes.codes);

function result(z) {
    const country = z.country === 'US' ? 'United States' : z.country;
    const state = US[z.state] || z.state;
    const comp = (long, short, types) => ({ long_name: long, short_name: short, types });
    return {
        address_components: [
            comp(z.zip, z.zip, ['postal_code']),
            comp(z.city, z.city, ['locality', 'political']),
            comp(state, z.state, ['administrative_area_level_1', 'political']),
            comp(country, z.country, ['country', 'political'])
        ],
        formatted_address: `${z.city}, ${z.state} ${z.zip}, ${country}`,
        geometry: { location: { lat: z.latitude, lng: z.longitude } },
        types: ['postal_code']
    };
}

// "address=street, city, zip" finds the zip code; "address=city[, state]" finds one result per
// matching city; "latlng=lat,lng" finds the nearest place.
function geocode(address, latlng) {
    const ll = (latlng || '').split(',').map(Number);
    if (ll.length === 2 && ll.every(n => !isNaN(n)) && (latlng || '').trim()) {
        const z = zipcodes.lookupByCoords(ll[0], ll[1]);
        return z ? [result(z)] : [];
    }
    const parts = (address || '').split(',').map(s => s.trim()).filter(Boolean);
    for (const p of parts.slice().reverse()) {
        const z = /^\d{5}$/.test(p) ? zipcodes.lookup(p) : null;
        if (z) return [result(z)];
    }
    const names = parts.map(s => s.toUpperCase());
    const seen = new Set(), out = [];
    for (const z of places) {
        const i = names.indexOf(z.city.toUpperCase());
        if (i < 0 || seen.has(z.city + z.state)) continue;
        const rest = names.filter((_, j) => j !== i);
        if (rest.length && !rest.some(s => s === z.state.toUpperCase() || s === (US[z.state] || '').toUpperCase() || s === z.zip)) continue;
        seen.add(z.city + z.state);
        out.push(result(z));
        if (out.length >= 20) break;
    }
    return out;
}

const app = express();
app.get('/geocode/json', (req, res) => {
    const results = geocode(req.query.address, req.query.latlng);
    res.json({ results, status: results.length ? 'OK' : 'ZERO_RESULTS' });
});

// Classes and the fields that are queried, so that a query on an empty database finds the
// columns: name:T with T one of S(tring) N(umber) B(oolean) A(rray) D(ate) G(eoPoint) F(ile),
// or name>Class for a pointer.
const SCHEMA = {
    _User: 'location:S company:S biography:S influence:N boost:N biz:B autoLocation:B pmDisabled:B location_geo:G profilePicture:F logo:F',
    Duby: 'createdBy>_User description:S location:S hashtags:A tags:A isVideo:B biz:B score:N location_geo:G content:F video:F',
    Comment: 'duby>Duby sender>_User message:S',
    Follow: 'user>_User duby>Duby from>_User to>_User fav>_User',
    Share: 'duby>Duby toUser>_User fromUser>_User vote:N seen:B valid:B location:G',
    Block: 'user>_User blocked>_User',
    Report: 'user>_User reported>_User duby>Duby',
    Notification: 'toUser>_User fromUser>_User duby>Duby pm>PrivateMessage type:S text:S seen:B story:B primaryPhoto:F secondaryPhoto:F',
    PrivateMessage: 'fromUser>_User toUser>_User caption:S story:B liveMenu:B seen:B biz:B isVideo:B file:F',
    PMFile: 'file:F',
    BizPic: 'user>_User type:S pic:F',
    BizLoc: 'user>_User name:S city:S state:S primary:B pokes:A location_geo:G',
    BizTips: 'bizUser>_User fromUser>_User tip:S reply:S approved:B replyAt:D',
    BizCat: 'category:S subcategory:S variant:S type:S valid:B',
    BizViews: 'type:S fromUser:S toUser:S scrollView:B',
    UserViews: 'story>PrivateMessage fromUser:S toUser:S scrollView:B',
    UserStats: 'user:S day:S',
    LiveStats: 'key:S types:A user:S createdBy:S duby:S story:S score:N sbOrder:N s1Order:N s2Order:N s3Order:N s4Order:N ' +
        's5Order:N s6Order:N s7Order:N s8Order:N s9Order:N objCreatedAt:D location_geo:G'
};
const TYPES = { S: 'String', N: 'Number', B: 'Boolean', A: 'Array', D: 'Date', G: 'GeoPoint', F: 'File' };

async function ensureSchema() {
    const have = Object.fromEntries((await Parse.Schema.all()).map(s => [s.className, s.fields]));
    for (const [c, spec] of Object.entries(SCHEMA)) {
        const s = new Parse.Schema(c);
        const add = spec.split(' ').map(f => f.split(/:|>/)).filter(([f]) => !have[c]?.[f]);
        for (const [f, t] of add) t in TYPES ? s.addField(f, TYPES[t]) : s.addPointer(f, t);
        if (!have[c]) await s.save();
        else if (add.length) await s.update();
    }
}

(async () => {
    const api = new ParseServer({
        databaseURI: process.env.DATABASE_URI,
        cloud: path.join(__dirname, 'cloud', 'main.js'),
        appId: process.env.APP_ID || 'evdedor-app',
        masterKey: process.env.MASTER_KEY,
        serverURL,
        publicServerURL: serverURL,
        filesAdapter: new FSFilesAdapter(),
        allowClientClassCreation: true,
        enforcePrivateUsers: false,
        revokeSessionOnPasswordReset: false,
        liveQuery: { classNames: ['LiveStats'] },
        // Mail (password reset) goes to a local mailbox file instead of a mail service.
        appName: 'Duby',
        emailAdapter: { sendMail: async m => fs.appendFileSync('mail.log', `To: ${m.to}\nSubject: ${m.subject}\n\n${m.text}\n\n`) },
        logLevel: 'warn'
    });
    await api.start();
    // start.sh waits for /parse/health, which answers once the schema is in place.
    let ready = false;
    app.use('/parse/health', (req, res, next) => (ready ? next() : res.status(503).json({ status: 'initializing' })));
    app.use('/parse', api.app);
    const server = http.createServer(app);
    await new Promise(ok => server.listen(PORT, HOST, ok));
    await ParseServer.createLiveQueryServer(server);
    await ensureSchema();
    ready = true;
    console.log(`parse-server on ${serverURL}`);
})().catch(e => { console.error(e); process.exit(1); });
