// Stand-in for the RMS real-time server (a game's socket.io server, not rebuilt here): a small
// socket.io 0.9 server on this machine. Clients join and leave rooms; the host publishes an event
// into a room with an HTTP POST on the same port, and the server relays it to the room's members.
//
// A room is named by the fields a client sends: "join"/"leave" with {"channel": c} (Worker) is
// room c, with {"app_id": a, "provider_id": p, "channel": c} (RmsClient) room "a.p.c"; the answer
// is "join_done"/"leave_done" with {"room": room}. An event e published into room r reaches the
// members as the socket.io event "r.e" with the params as its argument.
//
//   node server.js <port>
//   POST /publish {"channel": c, "event": e, "params": {...}} (optional "app_id", "provider_id")
//   -> {"room": r, "event": "r.e", "receivers": n}
var http = require('http');

var port = Number(process.argv[2] || 18090);

function roomOf(data) {
  return [data.app_id, data.provider_id, data.channel].filter(function (part) {
    return part !== undefined && part !== null && part !== '';
  }).join('.');
}

function answer(res, status, body) {
  res.writeHead(status, {'Content-Type': 'application/json'});
  res.end(JSON.stringify(body));
}

var server = http.createServer(function (req, res) {
  if (req.method !== 'POST' || req.url !== '/publish') {
    return answer(res, 404, {error: {code: 404, message: 'not found: ' + req.method + ' ' + req.url}});
  }
  var body = '';
  req.setEncoding('utf8');
  req.on('data', function (chunk) { body += chunk; });
  req.on('end', function () {
    var data;
    try {
      data = JSON.parse(body);
    } catch (e) {
      return answer(res, 400, {error: {code: 400, message: 'body is not JSON: ' + e.message}});
    }
    if (!data.channel || !data.event) {
      return answer(res, 400, {error: {code: 400, message: 'channel and event are needed'}});
    }
    var room = roomOf(data);
    var name = room + '.' + data.event;
    var receivers = io.sockets.clients(room).length;
    io.sockets.in(room).emit(name, data.params === undefined ? {} : data.params);
    answer(res, 200, {room: room, event: name, receivers: receivers});
  });
});

// A client that goes away mid-write (EPIPE, ECONNRESET) ends only its own connection.
server.on('connection', function (socket) {
  socket.on('error', function () { socket.destroy(); });
});

var io = require('socket.io').listen(server, {'log level': 1});

io.sockets.on('connection', function (socket) {
  ['join', 'leave'].forEach(function (action) {
    socket.on(action, function (data) {
      var room = roomOf(data || {});
      socket[action](room);
      socket.emit(action + '_done', {room: room});
    });
  });
});

server.listen(port, '127.0.0.1', function () {
  console.log('listening on ' + port);
});

// The host keeps our standard input open; when it ends (the host stopped), so does the server.
process.stdin.on('end', function () { process.exit(0); });
process.stdin.resume();
