// Cloud code of the backend stand-in (stands in for the app's hosted Parse cloud code): every
// cloud function the app calls, each answer computed from the stored classes.
// Relations: Follow {from, to} = a user follows a user; Follow {from, fav} = a favourite user;
// Follow {user, duby} = a favourite duby (the app's own DubyRequest.Follow rows). Share {duby,
// toUser, fromUser, vote: 0 none, 2 put out, 3 passed} = a duby shown to a user. Duby counters
// (numUsersSharedTo, shareCount = votes, noPassCount = put-outs, commentCount, score) and user
// counters (followersCount, followingCount, totalReach, userPassRate, influence) are recounted
// from those rows; LiveStats rows (one per user, duby, story, tag and store) feed the explorer.
const M = { useMasterKey: true };
const DAY = 864e5;
const Q = c => new Parse.Query(c);
const P = (c, id) => { const o = new Parse.Object(c); o.id = id; return o; };
const U = id => P('_User', id);
const num = (v, d) => (isNaN(parseInt(v)) ? d : parseInt(v));
const fail = m => { throw new Parse.Error(141, m); };
const esc = s => String(s || '').replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
const def = (name, fn) => Parse.Cloud.define(name, fn);
const all = q => q.limit(1000).find(M);
const uniq = a => [...new Set(a)];
// Sets the defined values only: an undefined value would reach the database adapter as a field.
const put = (o, f) => { for (const k in f) if (f[k] !== undefined) o.set(k, f[k]); return o; };
const obj = (c, f) => put(new Parse.Object(c), f);

function me(req) {
    if (!req.user) throw new Parse.Error(209, 'invalid session');
    return req.user;
}
const get = (c, id, inc) => Q(c).include(inc || []).get(id, M).catch(() => fail(`${c} not found`));
const page = (q, p, lim) => q.skip(num(p.skip, 0)).limit(num(p.limit ?? p.userCount, lim || 100)).find(M);
const dubyQ = () => Q('Duby').include('createdBy');
const destroy = async q => Parse.Object.destroyAll(await all(q), M);

// New dubys start with zero counters; tags is a lower-case copy of the hashtags, for tag
// searches that ignore case. New users start with the lowest influence.
const ZERO = { score: 0, shareCount: 0, noPassCount: 0, numUsersSharedTo: 0, commentCount: 0 };
Parse.Cloud.beforeSave('Duby', req => {
    const o = req.object;
    if (!req.original) for (const k in ZERO) if (o.get(k) === undefined) o.set(k, 0);
    o.set('tags', uniq((o.get('hashtags') || []).map(t => String(t).toLowerCase())));
});
Parse.Cloud.beforeSave(Parse.User, req => { if (!req.original && req.object.get('influence') === undefined) req.object.set('influence', 10); });

// ---- relations ----
const rel = (k, id, has) => Q('Follow').equalTo(k, U(id)).exists(has);
const followingIds = async id => (await all(rel('from', id, 'to'))).map(f => f.get('to').id);
const followerIds = async id => (await all(rel('to', id, 'from'))).map(f => f.get('from').id);
const follows = (a, b) => Q('Follow').equalTo('from', U(a)).equalTo('to', U(b)).first(M);
async function blockedIds(id) {
    const [a, b] = await Promise.all([all(Q('Block').equalTo('user', U(id))), all(Q('Block').equalTo('blocked', U(id)))]);
    return a.map(x => x.get('blocked').id).concat(b.map(x => x.get('user').id));
}
// Users of the Follow rows matching q, newest first, read from the pointer `key`.
const relUsers = async (q, key, p, lim) => (await page(q.include(key).descending('createdAt'), p, lim)).map(f => f.get(key)).filter(u => u && u.get('username'));

async function notify(toId, from, type, text, extra) {
    if (!toId || (from && toId === from.id && !extra?.self)) return;
    await obj('Notification', { toUser: U(toId), type, text, seen: !!extra?.self, story: !!extra?.story, fromUser: from,
        primaryPhoto: from?.get('profilePicture'), duby: extra?.duby, pm: extra?.pm, secondaryPhoto: extra?.secondaryPhoto }).save(null, M);
}

// ---- counters ----
async function recalcDuby(d) {
    const s = () => Q('Share').equalTo('duby', d);
    const [reach, pass, out, com] = await Promise.all([s().count(M), s().equalTo('vote', 3).count(M),
        s().equalTo('vote', 2).count(M), Q('Comment').equalTo('duby', d).count(M)]);
    d.set({ numUsersSharedTo: reach, shareCount: pass + out, noPassCount: out, commentCount: com, score: pass + com });
    await d.save(null, M);
}

async function recalcUser(id) {
    const u = await get('_User', id);
    const [cfg, followers, following, dubys, votes, passes] = await Promise.all([Parse.Config.get(M),
        rel('to', id, 'from').count(M), rel('from', id, 'to').count(M), all(Q('Duby').equalTo('createdBy', u)),
        Q('Share').equalTo('toUser', u).greaterThan('vote', 1).count(M), Q('Share').equalTo('toUser', u).equalTo('vote', 3).count(M)]);
    const sum = k => dubys.reduce((s, d) => s + (d.get(k) || 0), 0);
    const got = sum('shareCount') - sum('noPassCount'), reach = sum('numUsersSharedTo');
    const min = cfg.get('algo_min_influence') || 10, max = cfg.get('algo_max_influence') || 112;
    const influence = Math.min(max, min + got + followers + (u.get('boost') || 0));
    u.set({ followersCount: followers, followingCount: following, totalReach: reach, userPassRate: votes ? passes / votes : 0, influence });
    await u.save(null, M);
    // One UserStats row a day, read by the profile stats dialog.
    const day = new Date().toISOString().slice(0, 10);
    const st = (await Q('UserStats').equalTo('user', id).equalTo('day', day).first(M)) || new Parse.Object('UserStats');
    const trending = dubys.filter(d => d.createdAt > Date.now() - 7 * DAY && d.get('score') > 0).length;
    put(st, { user: id, day, autoLocation: u.get('autoLocation') ? 1 : 0, bestDuby: Math.max(0, ...dubys.map(d => d.get('score') || 0)),
        boost: u.get('boost') || 0, daysActive: Math.floor((Date.now() - u.createdAt) / DAY) + 1, influence, influenceScore: influence - min,
        numComments: sum('commentCount'), numFollowers: followers, numFollowing: following, numTrending: trending,
        profileScore: reach + got + followers, totalDubys: dubys.length, totalReach: reach, trendRate: dubys.length ? trending / dubys.length : 0 });
    await st.save(null, M);
    return u;
}

// Shows a duby to users who have not had it yet (never to its creator).
async function shareTo(d, ids, from) {
    const creator = d.get('createdBy').id;
    const had = new Set((await all(Q('Share').equalTo('duby', d).select('toUser'))).map(s => s.get('toUser')?.id));
    const to = await all(Q('_User').containedIn('objectId', uniq(ids).filter(i => i !== creator && !had.has(i))));
    await Parse.Object.saveAll(to.map(u => obj('Share', { duby: d, toUser: u, fromUser: from,
        vote: 0, seen: false, valid: true, location: u.get('location_geo') })), M);
    await recalcDuby(d);
    return to.length;
}

// ---- LiveStats (explorer) ----
let chain = Promise.resolve();
const live = () => (chain = chain.then(refreshLive).catch(e => console.error('LiveStats', e)));
const enc = v => JSON.stringify(v === undefined ? null : v);

async function refreshLive() {
    const [users, dubys, stories, locs, old] = await Promise.all([Q('_User').findAll(M), all(dubyQ().descending('createdAt')),
        Q('PrivateMessage').equalTo('story', true).include('fromUser').descending('createdAt').limit(10).find(M),
        all(Q('BizLoc').include('user').descending('createdAt')), Q('LiveStats').limit(10000).find(M)]);
    const rows = {};
    const row = (key, f) => (rows[key] = Object.assign(rows[key] || { key, types: [] }, f));
    const place = (list, t, n) => list.slice(0, n || 10).forEach((r, i) => { r.types.push(t); r[t + 'Order'] = i + 1; });
    users.sort((a, b) => (b.get('influence') || 0) - (a.get('influence') || 0) || b.createdAt - a.createdAt);
    const ur = users.map((u, i) => row('u:' + u.id, { user: u.id, username: u.get('username'), content: u.get('profilePicture'),
        logo: u.get('logo'), liveLogo: u.get('logo'), influence: u.get('influence'), score: u.get('influence'), rank: i + 1,
        biz: !!u.get('biz'), description: u.get('biography'), location: u.get('location'), location_geo: u.get('location_geo'), objCreatedAt: u.createdAt }));
    place(ur, 'sb', ur.length);
    place(ur.filter(r => r.biz), 's6');
    place(ur.filter(r => !r.biz), 's9');
    const ds = dubys.filter(d => d.get('createdBy')).sort((a, b) => (b.get('score') || 0) - (a.get('score') || 0) || b.createdAt - a.createdAt);
    const dr = ds.map((d, i) => {
        const c = d.get('createdBy'), votes = d.get('shareCount') || 0;
        return row('d:' + d.id, { duby: d.id, createdBy: c.id, username: c.get('username'), content: d.get('content'), thumb: d.get('content'),
            video: d.get('video'), vidPreview: d.get('video'), isVideo: !!d.get('isVideo'), description: d.get('description'), text: d.get('description'),
            hashtags: d.get('hashtags') || [], location: d.get('location'), location_geo: d.get('location_geo'), score: d.get('score') || 0, rank: i + 1,
            shares: d.get('numUsersSharedTo') || 0, passrate: votes ? 1 - (d.get('noPassCount') || 0) / votes : 0, comments: d.get('commentCount') || 0,
            biz: !!d.get('biz'), influence: c.get('influence'), objCreatedAt: d.createdAt });
    });
    place(dr, 'sb', dr.length);
    place(dr.filter(r => r.isVideo), 's2');
    place(dr.slice().sort((a, b) => b.objCreatedAt - a.objCreatedAt), 's5');
    place(dr.filter(r => r.objCreatedAt > Date.now() - 7 * DAY), 's7', 13);
    place(dr, 's8');
    place(stories.map(s => row('st:' + s.id, { story: s.id, user: s.get('fromUser')?.id, username: s.get('fromUser')?.get('username'),
        content: s.get('file'), text: s.get('caption'), isVideo: !!s.get('isVideo'), biz: !!s.get('biz'), objCreatedAt: s.createdAt })), 's1');
    const tags = {};
    for (const d of dubys) for (const t of d.get('tags') || []) (tags[t] = tags[t] || []).push(d);
    const tr = Object.entries(tags).sort((a, b) => b[1].length - a[1].length).map(([t, [d, ...more]]) => row('t:' + t, { text: '#' + t,
        hashtags: [t], tagDuby: d.id, content: d.get('content'), score: more.length + 1, location: d.get('location'), location_geo: d.get('location_geo'),
        objCreatedAt: d.createdAt, types: ['s0'] }));
    place(tr, 's3');
    place(locs.filter(l => l.get('user')).map(l => row('l:' + l.id, { user: l.get('user').id, username: l.get('user').get('username'),
        content: l.get('user').get('profilePicture'), logo: l.get('user').get('logo'), liveLogo: l.get('user').get('logo'), text: l.get('name'),
        description: l.get('name'), location: [l.get('city'), l.get('state')].filter(Boolean).join(', '), location_geo: l.get('location_geo'),
        biz: true, objCreatedAt: l.createdAt })), 's4', 1000);
    // Save only rows that changed, so LiveQuery sends only real updates.
    const byKey = {}, save = [], gone = [];
    for (const o of old) byKey[o.get('key')] ? gone.push(o) : (byKey[o.get('key')] = o);
    for (const [k, f] of Object.entries(rows)) {
        const o = byKey[k] || new Parse.Object('LiveStats');
        delete byKey[k];
        let dirty = !o.id;
        for (const a of uniq(Object.keys(f).concat(Object.keys(o.attributes)))) {
            if (['objectId', 'createdAt', 'updatedAt', 'ACL'].includes(a) || enc(o.get(a)) === enc(f[a])) continue;
            f[a] === undefined || f[a] === null ? o.unset(a) : o.set(a, f[a]);
            dirty = true;
        }
        if (dirty) save.push(o);
    }
    await Parse.Object.saveAll(save, M);
    await Parse.Object.destroyAll(gone.concat(Object.values(byKey)), M);
}

const stats = t => Q('LiveStats').containsAll('types', [t]);
const ordered = t => stats(t).ascending(t + 'Order').limit(10).find(M);
// The scoreboard's own-rank rows: the user's and the user's two best dubys.
const myDubyStats = u => stats('sb').equalTo('createdBy', u.id).ascending('sbOrder').limit(2).find(M);

def('getExplorer', async req => {
    await live();
    const u = req.user || await get('_User', req.params.userId);
    const geo = u.get('location_geo');
    const mine = await Promise.all([stats('sb').equalTo('user', u.id).find(M), myDubyStats(u)]);
    const near = stats('s4');
    geo ? near.near('location_geo', geo) : near.descending('objCreatedAt');
    const s = async (title, query, results) => ({ title, query, results: await results });
    return Promise.all([s('Stories', 'exStories', ordered('s1')), s('Live Videos', 'exVideoDubys', ordered('s2')),
        s('Scoreboard', 'topUsers', mine[0].concat(mine[1])), s('Tags', 'exTags', ordered('s3')),
        s('Stores', 'getBizLocMap', near.limit(10).find(M)), s('Dubys', 'exRecentDubys', stats('s5').descending('objCreatedAt').limit(10).find(M)),
        s('Brands', 'exBrands', ordered('s6')), s('Trending', 'exTrendingDubys', stats('s7').ascending('s7Order').limit(13).find(M)),
        s('Top Dubys', 'topDubys', ordered('s8')), s('Users', 'topUsers', ordered('s9'))]);
});

// ---- lists of dubys and users ----
const trending = () => dubyQ().greaterThan('createdAt', new Date(Date.now() - 7 * DAY)).descending('score').addDescending('createdAt');
const tagQ = t => dubyQ().containsAll('tags', [t.toLowerCase()]).descending('createdAt');
const topUsers = () => Q('_User').descending('influence').addDescending('createdAt');
// The scoreboard lists the caller's own rows apart, so these leave them out.
def('topDubys', async req => page(dubyQ().notContainedIn('objectId', req.user ? (await myDubyStats(req.user)).map(r => r.get('duby')) : [])
    .descending('score').addDescending('createdAt'), req.params));
def('topUsers', req => page(topUsers().notEqualTo('objectId', req.user?.id || ''), req.params));
def('getTopUsers', req => page(topUsers(), req.params, 50));
def('exBrands', req => page(topUsers().equalTo('biz', true), req.params));
def('exVideoDubys', req => page(dubyQ().equalTo('isVideo', true).descending('score').addDescending('createdAt'), req.params));
def('exRecentDubys', req => page(dubyQ().descending('createdAt'), req.params));
def('exTrendingDubys', req => page(trending(), req.params));
def('getTrending', req => page(trending(), req.params));
def('getRecent', req => dubyQ().descending('createdAt').skip(num(req.params.page, 0) * 50).limit(50).find(M));
def('exStories', req => page(Q('PrivateMessage').equalTo('story', true).include('fromUser').descending('createdAt'), req.params));
// With a tag: the dubys carrying it. Without: the most used tags, each with its newest duby.
def('exTags', async req => {
    if (req.params.tag) return page(tagQ(req.params.tag.replace(/^#/, '')), req.params);
    const rows = await page(stats('s0').descending('score'), req.params);
    const ds = await all(dubyQ().containedIn('objectId', rows.map(r => r.get('tagDuby'))));
    return rows.map(r => ({ duby: ds.find(d => d.id === r.get('tagDuby')), hashtag: r.get('hashtags')[0] })).filter(x => x.duby);
});
def('getUserDubies', req => page(dubyQ().equalTo('createdBy', U(req.params.userId)).descending(req.params.order === 'top' ? 'numUsersSharedTo' : 'createdAt'), req.params));

async function nearMe(req, q, limit) {
    const u = req.user || await get('_User', req.params.userId);
    if (u.get('location_geo')) q.near('location_geo', u.get('location_geo'));
    return q.limit(num(limit ?? req.params.limit, 50)).find(M);
}
def('getLocalDubys', async req => {
    const g = (req.user || await get('_User', req.params.userId)).get('location_geo');
    return (g ? dubyQ().withinKilometers('location_geo', g, 200) : dubyQ().descending('createdAt')).limit(50).find(M);
});
def('locUsers', req => nearMe(req, Q('_User').notEqualTo('biz', true).notEqualTo('objectId', req.user?.id || req.params.userId)));
def('locBiz', req => nearMe(req, Q('_User').equalTo('biz', true)));
def('locTags', req => nearMe(req, stats(req.params.type || 's0')));

async function search(req, q) {
    const text = String(req.params.queryText || '').trim().replace(/^[@#]/, '');
    const ex = req.user ? await blockedIds(req.user.id) : [];
    return q(text).notContainedIn(q === tagQ ? 'createdBy' : 'objectId', q === tagQ ? ex.map(U) : ex).limit(50).find(M);
}
def('searchUsers', req => search(req, t => Q('_User').matches('username', esc(t), 'i').ascending('username')));
def('searchBiz', req => search(req, t => Parse.Query.or(Q('_User').matches('username', esc(t), 'i'), Q('_User').matches('company', esc(t), 'i')).equalTo('biz', true)));
def('searchHashtags', req => search(req, tagQ));

def('getTopUsersRandom', async req => {
    const top = await Q('_User').descending('influence').notEqualTo('objectId', req.user?.id || '').limit(100).find(M);
    for (let i = top.length - 1; i > 0; i--) { const j = Math.floor(Math.random() * (i + 1)); [top[i], top[j]] = [top[j], top[i]]; }
    return top.slice(0, num(req.params.sampleSize, 25));
});

// ---- sign-up and account ----
def('checkUsername', async req => !!(await Q('_User').matches('username', `^${esc(req.params.username)}$`, 'i').first(M)));
def('setupInitialShares', async req => {
    const u = me(req), ex = await blockedIds(u.id);
    const ds = await Q('Duby').notEqualTo('createdBy', u).notContainedIn('createdBy', ex.map(U)).descending('createdAt').limit(25).find(M);
    let n = 0;
    for (const d of ds) n += await shareTo(d, [u.id], d.get('createdBy'));
    return n;
});
def('setupUser', async req => { await recalcUser(me(req).id); live(); return 'Done!'; });
def('checkNotify', async req => [await get('_User', req.params.userId)]);
def('resetPass', async req => {
    const u = me(req);
    if (u.get('username') !== req.params.username || !req.params.password) fail('You can only change your own password.');
    await u.set('password', String(req.params.password)).save(null, M);
    return 'Done!';
});
def('admin_DeleteUser', async req => {
    const u = req.master ? await Q('_User').equalTo('username', req.params.username).first(M) : me(req);
    if (!u || u.get('username') !== req.params.username) fail('You can only delete your own account.');
    for (const d of await all(Q('Duby').equalTo('createdBy', u))) await dropDuby(d);
    // Other users' dubys this user voted on or commented are recounted once the rows are gone.
    const touched = (await all(Q('Share').equalTo('toUser', u))).concat(await all(Q('Comment').equalTo('sender', u))).map(x => x.get('duby').id);
    for (const [c, ks] of [['Follow', ['from', 'to', 'fav', 'user']], ['Share', ['toUser']], ['Notification', ['toUser', 'fromUser']],
        ['Block', ['user', 'blocked']], ['Comment', ['sender']], ['BizLoc', ['user']], ['PrivateMessage', ['fromUser', 'toUser']], ['_Session', ['user']]])
        for (const k of ks) await destroy(Q(c).equalTo(k, u));
    await destroy(Q('UserStats').equalTo('user', u.id));
    await u.destroy(M);
    for (const id of uniq(touched)) await recalcDuby(P('Duby', id));
    live();
    return 'Done!';
});

// ---- following, favourites, blocks, reports ----
def('getFollowers2', async req => ({ users: await relUsers(rel('to', req.params.userId, 'from'), 'from', req.params),
    followingIds: req.user ? await followingIds(req.user.id) : [] }));
def('getFollowings2', async req => ({ users: await relUsers(rel('from', req.params.userId, 'to'), 'to', req.params),
    followingIds: req.user ? await followingIds(req.user.id) : [] }));
def('mysesh', req => relUsers(rel('from', req.params.userId, 'to'), 'to', req.params));
def('myFavSesh', async req => ({ mySesh: await relUsers(rel('from', req.params.userId, 'to'), 'to', req.params),
    myFavs: await relUsers(rel('from', req.params.userId, 'fav'), 'fav', req.params) }));
def('getFav', req => relUsers(rel('from', req.params.reqId || req.params.userId, 'fav'), 'fav', req.params));
def('amFollowing', async req => !!(await follows(me(req).id, req.params.followingId)));
def('amFollowed', async req => !!(await follows(req.params.followerId, me(req).id)));
def('follow', async req => {
    const u = me(req), id = req.params.toFollowId || req.params.followingId;
    if (!id || id === u.id) fail('Cannot follow this user.');
    const other = await get('_User', id);
    if (!(await follows(u.id, id))) {
        await obj('Follow', { from: u, to: other }).save(null, M);
        const back = !!(await follows(id, u.id));
        await notify(id, u, back ? 'followBack' : 'followed', `${u.get('username')} ${back ? 'followed you back' : 'started following you'}`);
    }
    await Promise.all([recalcUser(u.id), recalcUser(id)]);
    live();
    return 'Followed!';
});
def('unfollow', async req => {
    const u = me(req), id = req.params.followingId || req.params.toFollowId;
    await destroy(rel('from', u.id, 'to').equalTo('to', U(id)));
    await Promise.all([recalcUser(u.id), recalcUser(id).catch(() => null)]);
    live();
    return 'Unfollowed!';
});
def('addFav', async req => {
    const u = me(req), id = req.params.addFavId;
    await get('_User', id);
    if (!(await rel('from', u.id, 'fav').equalTo('fav', U(id)).first(M))) await obj('Follow', { from: u, fav: U(id) }).save(null, M);
    return 'Done!';
});
def('remFav', async req => { await destroy(rel('from', me(req).id, 'fav').equalTo('fav', U(req.params.remFavId))); return 'Done!'; });
const blockQ = (a, b) => Q('Block').equalTo('user', U(a)).equalTo('blocked', U(b));
def('isBlocked', async req => !!(await blockQ(me(req).id, req.params.userId).first(M)));
def('block', async req => {
    const u = me(req);
    await get('_User', req.params.userId);
    if (!(await blockQ(u.id, req.params.userId).first(M))) await obj('Block', { user: u, blocked: U(req.params.userId) }).save(null, M);
    return 'Blocked!';
});
def('unblock', async req => { await destroy(blockQ(me(req).id, req.params.userId)); return 'Unblocked!'; });
const report = (req, k, v) => obj('Report', { user: me(req), [k]: v }).save(null, M).then(() => 'Reported!');
def('reportUser', req => report(req, 'reported', U(req.params.userId)));
def('reportDuby', req => report(req, 'duby', P('Duby', req.params.dubyId)));

def('getProfile', async req => {
    const id = req.params.userId, m = req.user;
    const u = await recalcUser(id);
    const [follow, fav, locs, menu, tips] = await Promise.all([m && follows(m.id, id), m && rel('from', m.id, 'fav').equalTo('fav', u).first(M),
        all(Q('BizLoc').equalTo('user', u).include('user').descending('primary')), liveMenus(id, {}),
        Q('BizTips').equalTo('bizUser', u).equalTo('approved', true).include(['bizUser', 'fromUser']).descending('createdAt').limit(20).find(M)]);
    return { user: u, follow: !!follow, fav: !!fav, locs, 'live-menu': menu, tips };
});

// ---- dubys: feed, votes, comments, favourites ----
def('getSharedWithMe2', async req => {
    const u = me(req), ex = await blockedIds(u.id);
    const shares = await page(Q('Share').equalTo('toUser', u).equalTo('vote', 0).include(['duby', 'duby.createdBy'])
        .notContainedIn('fromUser', ex.map(U)).descending('createdAt'), req.params, 25);
    return shares.filter(s => s.get('duby')?.get('createdBy') && !ex.includes(s.get('duby').get('createdBy').id)).map(s => [s, s.get('duby')]);
});
const myShare = (u, d) => Q('Share').equalTo('toUser', u).equalTo('duby', d).first(M);
def('voteStatus', async req => (await myShare(me(req), P('Duby', req.params.dubyId)))?.get('vote') || 1);
def('voteDuby', async req => {
    const u = me(req), d = await get('Duby', req.params.dubyId, 'createdBy'), pass = req.params.pass === true || req.params.pass === 'true';
    if (d.get('createdBy').id === u.id) return 1;
    let s = await myShare(u, d);
    if (s && s.get('vote') > 1) return s.get('vote');
    s = s || obj('Share', { duby: d, toUser: u, fromUser: d.get('createdBy'), valid: true, location: u.get('location_geo') });
    await s.set({ vote: pass ? 3 : 2, seen: true }).save(null, M);
    if (pass) {
        await shareTo(d, await followerIds(u.id), u);
        await notify(d.get('createdBy').id, u, 'shareCount', `${u.get('username')} passed your duby`, { duby: d, secondaryPhoto: d.get('content') });
    } else await recalcDuby(d);
    await Promise.all([recalcUser(u.id), recalcUser(d.get('createdBy').id)]);
    live();
    return s.get('vote');
});
def('getPassers', async req => {
    const p = { skip: req.params.skip, limit: req.params.limit ?? 1000 };
    const ss = await page(Q('Share').equalTo('duby', P('Duby', req.params.dubyId)).equalTo('vote', 3).include('toUser').descending('updatedAt'), p);
    return { users: ss.map(s => s.get('toUser')).filter(Boolean), followingIds: req.user ? await followingIds(req.user.id) : [] };
});
def('shareDuby', async req => {
    const u = me(req), d = await get('Duby', req.params.dubyId, 'createdBy');
    if (d.get('createdBy').id !== u.id) fail('Only the author can share this duby.');
    const ex = await blockedIds(u.id);
    const n = await shareTo(d, (await followerIds(u.id)).filter(i => !ex.includes(i)), u);
    await recalcUser(u.id);
    live();
    return n;
});
def('shareDubyInternal', async req => {
    const u = me(req), d = await get('Duby', req.params.dubyId, 'createdBy');
    const n = await shareTo(d, String(req.params.shareIds || '').split(',').map(s => s.trim()).filter(Boolean), u);
    await recalcUser(d.get('createdBy').id);
    live();
    return n;
});
async function dropDuby(d) {
    for (const c of ['Share', 'Comment', 'Notification', 'Report']) await destroy(Q(c).equalTo('duby', d));
    await destroy(Q('Follow').equalTo('duby', d));
    await d.destroy(M);
}
def('deleteDuby', async req => {
    const u = me(req), d = await get('Duby', req.params.dubyId, 'createdBy');
    if (d.get('createdBy').id !== u.id) fail('Only the author can delete this duby.');
    await dropDuby(d);
    await recalcUser(u.id);
    live();
    return 'Done!';
});
def('addComment', async req => {
    const u = me(req), d = await get('Duby', req.params.dubyId, 'createdBy'), msg = String(req.params.message || '').trim();
    if (!msg) fail('Empty comment.');
    const c = await obj('Comment', { duby: d, sender: u, message: msg }).save(null, M);
    await recalcDuby(d);
    await notify(d.get('createdBy').id, u, 'comment', `${u.get('username')} commented: ${msg}`, { duby: d, secondaryPhoto: d.get('content') });
    await recalcUser(d.get('createdBy').id);
    live();
    return get('Comment', c.id, ['sender', 'duby', 'duby.createdBy']);
});
def('getComment', async req => {
    const ex = req.user ? await blockedIds(req.user.id) : [];
    return all(Q('Comment').equalTo('duby', P('Duby', req.params.dubyId)).notContainedIn('sender', ex.map(U)).include(['sender', 'duby', 'duby.createdBy']).ascending('createdAt'));
});
def('deleteComment', async req => {
    const u = me(req), c = await get('Comment', req.params.commentId, 'duby');
    if (c.get('sender').id !== u.id && c.get('duby')?.get('createdBy')?.id !== u.id) fail('You cannot delete this comment.');
    await c.destroy(M);
    if (c.get('duby')) await recalcDuby(c.get('duby'));
    live();
    return 'Done!';
});
const favQ = (u, id) => Q('Follow').equalTo('user', u).equalTo('duby', P('Duby', id));
def('isFavDuby', async req => !!(await favQ(me(req), req.params.dubyId).first(M)));
def('favDuby', async req => {
    const u = me(req), id = req.params.dubyId, remove = req.params.remove === true || req.params.remove === 'true';
    if (remove) await destroy(favQ(u, id));
    else if (!(await favQ(u, id).first(M))) await obj('Follow', { user: u, duby: await get('Duby', id) }).save(null, M);
    return !remove;
});
def('getFavDubys', async req => (await all(Q('Follow').equalTo('user', U(req.params.userId)).exists('duby')
    .include(['duby', 'duby.createdBy']).descending('createdAt'))).map(f => f.get('duby')).filter(d => d?.get('createdBy')));

// ---- messages, stories, notifications ----
async function message(req, story, extra) {
    const u = me(req), f = await get('PMFile', req.params.pmFileId);
    const pm = await obj('PrivateMessage', Object.assign({ fromUser: u, file: f.get('file'), caption: req.params.caption || '',
        isVideo: req.params.isVideo === true, seen: false, biz: !!u.get('biz'), story }, extra)).save(null, M);
    return [u, pm];
}
const tell = (ids, u, pm, type, text, self) => Promise.all(ids.map(id => notify(id, u, type, text, { pm, story: true, secondaryPhoto: pm.get('file'), self })));
def('sendUserStories', async req => {
    const [u, pm] = await message(req, true);
    await tell(await followerIds(u.id), u, pm, 'story', `${u.get('username')} posted a story`);
    await tell([u.id], u, pm, 'story', 'Your story', true);
    live();
    return pm.id;
});
def('sendPM', async req => {
    const u = me(req), to = await get('_User', req.params.toUserId);
    if (to.get('pmDisabled') || (await blockedIds(u.id)).includes(to.id)) fail('This user does not accept messages.');
    const [, pm] = await message(req, false, { toUser: to });
    await notify(to.id, u, 'message', req.params.caption || `${u.get('username')} sent you a message`, { pm, secondaryPhoto: pm.get('file') });
    if (req.params.NotificationID) {
        const n = await Q('Notification').equalTo('toUser', u).get(req.params.NotificationID, M).catch(() => null);
        if (n) await n.set('seen', true).save(null, M);
    }
    return pm.id;
});
def('seenPM', async req => {
    const u = me(req), n = await Q('Notification').equalTo('toUser', u).include('pm').get(req.params.notificationId, M).catch(() => fail('Notification not found'));
    await n.set('seen', true).save(null, M);
    const pm = n.get('pm');
    if (pm && !n.get('story') && !pm.get('seen')) {
        await pm.set('seen', true).save(null, M);
        await notify(pm.get('fromUser').id, u, 'messageSeen', `${u.get('username')} saw your message`, { pm });
    }
    return 'Done!';
});
def('getMessagesNew', async req => {
    const u = me(req), ex = await blockedIds(u.id);
    const ns = (await Q('Notification').equalTo('toUser', u).include(['fromUser', 'toUser', 'duby', 'duby.createdBy', 'pm', 'pm.fromUser'])
        .descending('createdAt').limit(200).find(M)).filter(n => !ex.includes(n.get('fromUser')?.id));
    if (req.params.type !== 'private') return { notifications: ns.filter(n => !n.get('story') && !(n.get('type') === 'message' && n.get('seen'))) };
    const users = await relUsers(rel('from', u.id, 'to'), 'to', {}, 1000);
    return { notifications: ns.filter(n => n.get('story') || n.get('type') === 'message'), users,
        trending: await trending().containedIn('createdBy', users.map(x => U(x.id))).limit(100).find(M) };
});

// ---- business: live menus, locations, tips, insights ----
const liveMenus = (id, p) => page(Q('PrivateMessage').equalTo('fromUser', U(id)).equalTo('liveMenu', true).include('fromUser').descending('createdAt'), p, 20);
def('getLiveMenu', req => liveMenus(req.params.userId, req.params));
def('sendLiveMenu', async req => {
    const u = me(req), pic = await get('BizPic', req.params.bizPicId);
    const pm = await obj('PrivateMessage', { fromUser: u, file: pic.get('pic'), caption: req.params.caption || '',
        isVideo: req.params.isVideo === true, seen: false, biz: true, story: true, liveMenu: true }).save(null, M);
    await tell(await followerIds(u.id), u, pm, 'story', `${u.get('company') || u.get('username')} posted a live menu`);
    live();
    return pm.id;
});
def('remLiveMenu', async req => {
    const u = me(req), pm = await get('PrivateMessage', req.params.liveMenuId);
    if (pm.get('fromUser').id !== u.id) fail('You cannot remove this live menu.');
    await destroy(Q('Notification').equalTo('pm', pm));
    await pm.destroy(M);
    live();
    return 'Done!';
});
def('getLoc', req => page(Q('BizLoc').equalTo('user', U(req.params.userId)).include('user').descending('primary').addDescending('createdAt'), req.params));
def('getBizLocMap', async () => ({ mapData: await all(Q('BizLoc').include('user').descending('createdAt')) }));
def('remLoc', async req => {
    const u = me(req), l = await get('BizLoc', req.params.bizLoc);
    if (l.get('user')?.id !== u.id) fail('You cannot remove this location.');
    await l.destroy(M);
    live();
    return 'Done!';
});
def('getOnDuby', async req => {
    const l = await get('BizLoc', req.params.locId);
    await l.addUnique('pokes', me(req).id).save(null, M);
    return l.get('pokes').length;
});
def('getTips', req => {
    const q = Q('BizTips').equalTo('bizUser', U(req.params.userId)).include(['bizUser', 'fromUser']).descending('createdAt');
    if (typeof req.params.approved === 'boolean') q.equalTo('approved', req.params.approved);
    return page(q, req.params);
});
def('addTip', async req => {
    const u = me(req), biz = await get('_User', req.params.userId), tip = String(req.params.tip || '').trim();
    if (!tip) fail('Empty tip.');
    await obj('BizTips', { bizUser: biz, fromUser: u, tip }).save(null, M);
    await notify(biz.id, u, 'newTip', `${u.get('username')} left a tip: ${tip}`);
    return 'Done!';
});
def('replyTip', async req => {
    const t = await get('BizTips', req.params.tipId);
    if (t.get('bizUser').id !== me(req).id) fail('You cannot reply to this tip.');
    await t.set({ reply: req.params.tipText || '', replyAt: new Date() }).save(null, M);
    return 'Done!';
});
def('getShares', async req => ({ mapData: (await all(Q('Share').equalTo('duby', P('Duby', req.params.dubyId)).exists('location').ascending('createdAt')))
    .map(s => ({ date: s.createdAt, location: s.get('location') })) }));
def('getInsights', async req => {
    const p = req.params, u = U(p.userId);
    const date = s => { const [m, d, y] = String(s).split('/').map(Number); return new Date(Date.UTC(y, m - 1, d)); };
    const from = date(p.dateAfter), to = date(p.dateBefore);
    const span = q => q.greaterThanOrEqualTo('createdAt', from).lessThan('createdAt', to);
    const mine = () => Q('Duby').equalTo('createdBy', u);
    const sh = () => span(Q('Share').matchesQuery('duby', mine()));
    const [reach, votes, passes, comments, views, dubys] = await Promise.all([sh().count(M), sh().greaterThan('vote', 1).count(M), sh().equalTo('vote', 3).count(M),
        span(Q('Comment').matchesQuery('duby', mine())).count(M), span(Q('BizViews').equalTo('toUser', p.userId)).count(M),
        span(mine()).include('createdBy').descending('createdAt').skip(num(p.dubySkip, 0)).limit(num(p.dubyLimit, 10)).find(M)]);
    const impressions = reach + views;
    // Per duby: shares a day, for up to the last 30 days of the range.
    const dubyCharts = await Promise.all(dubys.map(async d => {
        const end = Math.min(to.getTime(), Date.now() + DAY), start = Math.max(d.createdAt.getTime(), from.getTime(), end - 30 * DAY);
        const ss = await all(Q('Share').equalTo('duby', d).greaterThanOrEqualTo('createdAt', new Date(start)));
        const days = Math.max(1, Math.ceil((end - start) / DAY));
        return { chartData: Array.from({ length: days }, (_, i) => ({ chartY: ss.filter(s => Math.floor((s.createdAt - start) / DAY) === i).length })) };
    }));
    return { impressions, passRate: votes ? passes / votes : 0, engageRate: impressions ? Math.min(1, (votes + comments) / impressions) : 0, dubys, dubyCharts };
});
