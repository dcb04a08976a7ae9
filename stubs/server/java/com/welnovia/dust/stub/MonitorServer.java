// Stand-in for the dust monitoring server (shared/PROTOCOL.md): answers the app's TCP protocol on
// 127.0.0.1:2018 from the data file /monitor-data.json and offers the update APK over plain HTTP
// on 127.0.0.1:2080. Not part of the app.
package com.welnovia.dust.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class MonitorServer {
    public static final String DEMO_USER = "demo";
    public static final String DEMO_PASSWORD = "demo123";
    public static final int PORT = 2018;
    public static final int HTTP_PORT = 2080;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static MonitorServer instance;

    private final JSONObject data;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<Integer, String> sessions = new ConcurrentHashMap<Integer, String>();
    private final Map<String, List<long[]>> samples = new HashMap<String, List<long[]>>(); // "SN$sensor" -> {time, value*10}
    private final Random random = new Random();
    private final Date started = new Date();
    private final Date startDay;
    private ServerSocket serverSocket;
    private HttpServer httpServer;

    /** Starts the stand-in once per JVM-classloader; null when another loader's server already holds the ports. */
    public static synchronized MonitorServer start() {
        if (instance != null) return instance;
        try {
            MonitorServer server = new MonitorServer(loadData());
            server.open();
            instance = server;
        } catch (BindException e) {
            return instance; // a server of this JVM (another classloader) already runs
        } catch (Exception e) {
            throw new IllegalStateException("monitor stand-in failed to start", e);
        }
        return instance;
    }

    private static JSONObject loadData() throws IOException, org.json.JSONException {
        InputStream in = MonitorServer.class.getResourceAsStream("/monitor-data.json");
        if (in == null) throw new IOException("/monitor-data.json not on the classpath");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new JSONObject(new String(out.toByteArray(), UTF8));
        } finally {
            in.close();
        }
    }

    private MonitorServer(JSONObject data) throws Exception {
        this.data = data;
        startDay = new Date(dayStart(started));
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            passwords.put(users.getJSONObject(i).getString("user"), users.getJSONObject(i).getString("password"));
        // expand each device's history blocks (day offset, start time, step, values) into timed samples
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject dev = devices.getJSONObject(i);
            JSONObject hist = dev.optJSONObject("history");
            if (hist == null) continue;
            for (java.util.Iterator<String> it = hist.keys(); it.hasNext(); ) {
                String sensor = it.next();
                List<long[]> list = new ArrayList<long[]>();
                JSONArray blocks = hist.getJSONArray(sensor);
                for (int b = 0; b < blocks.length(); b++) {
                    JSONObject block = blocks.getJSONObject(b);
                    String[] hms = block.getString("start").split(":");
                    JSONArray values = block.getJSONArray("values");
                    for (int k = 0; k < values.length(); k++) {
                        Calendar t = Calendar.getInstance();
                        t.setTime(startDay);
                        t.add(Calendar.DAY_OF_MONTH, block.getInt("day"));
                        t.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
                        t.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
                        t.set(Calendar.SECOND, Integer.parseInt(hms[2]));
                        t.add(Calendar.MINUTE, k * block.getInt("step"));
                        list.add(new long[]{t.getTimeInMillis(), Math.round(values.getDouble(k) * 10)});
                    }
                }
                Collections.sort(list, new Comparator<long[]>() {
                    public int compare(long[] a, long[] b) { return a[0] < b[0] ? -1 : a[0] > b[0] ? 1 : 0; }
                });
                samples.put(dev.getString("SN") + "$" + sensor, list);
            }
        }
    }

    private void open() throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress("127.0.0.1", PORT), 50);
        final HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        } catch (IOException e) {
            ss.close();
            throw e;
        }
        serverSocket = ss;
        httpServer = http;
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { serveApk(ex); }
        });
        // started from a daemon thread so that the HTTP dispatcher thread is a daemon too
        Thread starter = daemon(new Runnable() { public void run() { http.start(); } }, "monitor-http-start");
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        daemon(new Runnable() { public void run() { acceptLoop(); } }, "monitor-accept");
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket s = serverSocket.accept();
                daemon(new Runnable() { public void run() { serve(s); } }, "monitor-conn");
            } catch (IOException e) {
                if (serverSocket.isClosed()) return;
            }
        }
    }

    // ---- HTTP: the update APK ----

    private void serveApk(HttpExchange ex) throws IOException {
        JSONObject srv = data.optJSONObject("server");
        String file = srv.optString("apkFile");
        byte[] body = srv.optString("apkContent").getBytes(UTF8);
        boolean found = ex.getRequestURI().getPath().equals("/" + file);
        if (!found) body = "not found\n".getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", found ? "application/vnd.android.package-archive" : "text/plain");
        ex.sendResponseHeaders(found ? 200 : 404, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // ---- TCP protocol ----

    private void serve(Socket s) {
        try {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[10];
                in.readFully(head);
                int linkId = readInt(head, 0), sign = readInt(head, 4);
                int cmd = ((head[8] & 0xFF) << 8) | (head[9] & 0xFF);
                byte[] a = null, b = null, text = null;
                int version = 0;
                if (cmd == 1 || cmd == 12) {
                    int la = in.readUnsignedByte(), lb = in.readUnsignedByte();
                    a = new byte[la]; in.readFully(a);
                    b = new byte[lb]; in.readFully(b);
                } else if (cmd == 2) {
                    in.readUnsignedShort();
                    version = in.readInt();
                } else if (cmd == 3 || cmd == 6 || cmd == 11 || cmd == 13 || cmd == 14) {
                    text = new byte[in.readUnsignedShort()];
                    in.readFully(text);
                    in.readUnsignedShort();
                }
                byte[] body;
                try {
                    body = answer(linkId, sign, cmd, a, b, version, text == null ? null : new String(text, UTF8));
                } catch (Exception e) {
                    body = error(1);
                }
                byte[] msg = new byte[8 + body.length];
                putInt(msg, 0, body.length);
                putInt(msg, 4, -body.length);
                System.arraycopy(body, 0, msg, 8, body.length);
                out.write(msg); // the app reads the 8 header bytes in one read
                out.flush();
            }
        } catch (EOFException e) {
            // the app closed the connection
        } catch (IOException e) {
            // connection reset
        } finally {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    private byte[] answer(int linkId, int sign, int cmd, byte[] a, byte[] b, int version, String text) throws Exception {
        if (cmd == 1) return login(new String(a, UTF8), new String(b, UTF8));
        if (cmd == 2) return checkVersion(version);
        if (cmd < 3 || cmd > 14) return error(1);
        if (linkId == 0) return error(0);
        String user = sessions.get(linkId);
        if (user == null || sign != linkId * cmd) return error(-1);
        switch (cmd) {
            case 3: return realtime(text);
            case 4: return deviceList();
            case 5: return grading();
            case 6: return ranking(text);
            case 7: return workOrders(false);
            case 8: return workOrders(true);
            case 9: return messages(false);
            case 10: return messages(true);
            case 11: return siteInfo(text);
            case 12: return changePassword(user, new String(a, UTF8), new String(b, UTF8));
            case 13: return videos(text);
            default: return history(text);
        }
    }

    private byte[] login(String name, String password) throws Exception {
        String stored;
        synchronized (passwords) { stored = passwords.get(name); }
        if (stored == null || !stored.equals(password)) return error(1);
        JSONObject u = find(data.getJSONArray("users"), "user", name);
        int id;
        synchronized (random) {
            do { id = 1 + random.nextInt(0x3FFFFFFF); } while (sessions.containsKey(id));
        }
        sessions.put(id, name);
        JSONObject r = new JSONObject();
        r.put("id", id);
        r.put("name", u.getString("name"));
        r.put("Position", u.getString("Position"));
        return text(r.toString());
    }

    private byte[] checkVersion(int asking) throws Exception {
        JSONObject srv = data.getJSONObject("server");
        int newest = srv.getInt("versionCode");
        if (asking >= newest) return error(1);
        byte[] url = ("http://" + srv.getString("host") + ":" + HTTP_PORT + "/" + srv.getString("apkFile")).getBytes(UTF8);
        // 6 prefix bytes, each below 0x80 (the app round-trips the body through a String)
        if (newest < 0 || newest > 0x7F || url.length > 0x7F) throw new IllegalStateException("version prefix must stay ASCII");
        byte[] body = new byte[6 + url.length];
        putInt(body, 0, newest);
        body[4] = (byte) (url.length >> 8);
        body[5] = (byte) url.length;
        System.arraycopy(url, 0, body, 6, url.length);
        return body;
    }

    private byte[] changePassword(String user, String old, String neu) throws Exception {
        synchronized (passwords) {
            if (!old.equals(passwords.get(user))) return error(2);
            if (neu.length() == 0) return error(3);
            passwords.put(user, neu);
        }
        return text("密码修改成功");
    }

    private byte[] realtime(String sn) throws Exception {
        JSONObject dev = device(sn);
        if (dev == null) return error(1);
        // collection time: the device's latest stored sample up to now, else the start of today
        long now = new Date().getTime(), latest = startDay.getTime();
        for (Map.Entry<String, List<long[]>> e : samples.entrySet())
            if (e.getKey().startsWith(sn + "$"))
                for (long[] smp : e.getValue())
                    if (smp[0] <= now && smp[0] > latest) latest = smp[0];
        JSONObject r = new JSONObject();
        r.put("name", dev.getString("name"));
        r.put("collection_time", new SimpleDateFormat(TIME).format(new Date(latest)));
        r.put("average", dev.getInt("average"));
        r.put("Online", dev.getInt("status"));
        JSONArray items = new JSONArray();
        JSONArray readings = dev.getJSONArray("readings");
        for (int i = 0; i < readings.length(); i++) {
            JSONObject rd = readings.getJSONObject(i), it = new JSONObject();
            it.put("Key", rd.getString("Key"));
            it.put("Value", rd.getDouble("Value"));
            it.put("StandardValue", rd.getString("StandardValue"));
            it.put("Unit", rd.getString("Unit"));
            if (rd.has("horu_hist")) it.put("horu_hist", rd.getDouble("horu_hist"));
            if (rd.has("day_hist")) it.put("day_hist", rd.getDouble("day_hist"));
            items.put(it);
        }
        r.put("Item", items);
        return text(r.toString());
    }

    private byte[] deviceList() throws Exception {
        JSONArray arr = new JSONArray();
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i), o = new JSONObject();
            o.put("SN", d.getString("SN"));
            o.put("name", d.getString("name"));
            o.put("status", d.getInt("status"));
            o.put("Lat", d.getString("Lat"));
            o.put("Log", d.getString("Log"));
            arr.put(o);
        }
        return array(arr);
    }

    private byte[] grading() throws Exception {
        JSONArray arr = new JSONArray();
        addUnitRows(0, arr);
        return array(arr);
    }

    /** Tree order: each unit row, then its own devices, then its child units. */
    private void addUnitRows(int parent, JSONArray arr) throws Exception {
        JSONArray units = data.getJSONArray("units");
        for (int i = 0; i < units.length(); i++) {
            JSONObject u = units.getJSONObject(i);
            if (u.getInt("parent") != parent) continue;
            JSONObject row = new JSONObject();
            row.put("isnuit", 1);
            row.put("name", u.getString("name"));
            row.put("unitid", u.getInt("unitid"));
            row.put("parent", parent);
            arr.put(row);
            for (JSONObject d : devicesOf(u.getInt("unitid"))) {
                JSONObject o = new JSONObject();
                o.put("isnuit", 0);
                o.put("name", d.getString("name"));
                o.put("SN", d.getString("SN"));
                o.put("status", d.getInt("status"));
                arr.put(o);
            }
            addUnitRows(u.getInt("unitid"), arr);
        }
    }

    private byte[] ranking(String unitText) throws Exception {
        int unitId = Integer.parseInt(unitText.trim());
        if (find(data.getJSONArray("units"), "unitid", unitId) == null) return error(1);
        JSONArray arr = new JSONArray();
        addRanking(unitId, arr);
        return array(arr);
    }

    private void addRanking(int unitId, JSONArray arr) throws Exception {
        for (JSONObject d : devicesOf(unitId)) {
            JSONObject o = new JSONObject();
            o.put("SN", d.getString("SN"));
            o.put("name", d.getString("name"));
            JSONObject tsp = find(d.getJSONArray("readings"), "Key", "TSP");
            o.put("value", tsp == null ? 0 : tsp.getDouble("Value"));
            arr.put(o);
        }
        JSONArray units = data.getJSONArray("units");
        for (int i = 0; i < units.length(); i++)
            if (units.getJSONObject(i).getInt("parent") == unitId) addRanking(units.getJSONObject(i).getInt("unitid"), arr);
    }

    private byte[] workOrders(boolean done) throws Exception {
        JSONArray arr = new JSONArray();
        JSONArray orders = data.getJSONArray("workorders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject w = orders.getJSONObject(i);
            int status = w.getInt("status");
            if ((status == 2 || status == 3) != done) continue;
            JSONObject o = new JSONObject();
            o.put("workorder_id", w.getInt("workorder_id"));
            o.put("sitename", w.getString("sitename"));
            o.put("msg", w.getString("msg"));
            o.put("status_str", w.getString("status_str"));
            o.put("date", minutesAgo(w.getInt("minutesAgo")));
            o.put("status", status);
            arr.put(o);
        }
        return array(arr);
    }

    private byte[] messages(boolean read) throws Exception {
        JSONArray arr = new JSONArray();
        JSONArray msgs = data.getJSONArray("messages");
        for (int i = 0; i < msgs.length(); i++) {
            JSONObject m = msgs.getJSONObject(i);
            if (m.getBoolean("read") != read) continue;
            JSONObject o = new JSONObject();
            o.put("id", m.getInt("id"));
            o.put("title", m.getString("title"));
            o.put("msg", m.getString("msg"));
            o.put("date", minutesAgo(m.getInt("minutesAgo")));
            arr.put(o);
        }
        return array(arr);
    }

    private static final String[] SITE_KEYS = {"ProjectName", "ProjectAddress", "SiteType", "StartingTime",
            "CompletionTime", "FloorArea", "SiteMileage", "ConstructionUnit", "Contact", "ContactPhone", "BuildUnit",
            "ProjectManager", "ProjectManagerPhone", "SiteManager", "SiteManagerPhone", "SupervisoryUnit",
            "SuperManager", "SuperManagerPhone", "ManagementUnit", "ManagementManager", "ManagementManagerPhone", "Overview"};

    private byte[] siteInfo(String sn) throws Exception {
        JSONObject dev = device(sn);
        if (dev == null) return error(1);
        JSONObject site = dev.getJSONObject("site"), r = new JSONObject();
        for (String k : SITE_KEYS) r.put(k, site.optString(k, ""));
        return text(r.toString());
    }

    private byte[] videos(String sn) throws Exception {
        JSONObject dev = device(sn);
        if (dev == null) return error(1);
        JSONArray cams = dev.getJSONArray("cameras"), items = new JSONArray();
        for (int i = 0; i < cams.length(); i++) {
            JSONObject o = new JSONObject();
            o.put("name", cams.getJSONObject(i).getString("name"));
            o.put("url", cams.getJSONObject(i).getString("url"));
            items.put(o);
        }
        JSONObject r = new JSONObject();
        r.put("Conut", items.length());
        r.put("devicename", dev.getString("name"));
        r.put("Item", items);
        return text(r.toString());
    }

    /** SN$sensor$period$end: the sensor's samples of end's calendar day up to end, averaged per period. */
    private byte[] history(String request) throws Exception {
        String[] parts = request.split("\\$", -1);
        if (parts.length != 4) return error(1);
        String sn = parts[0], sensor = parts[1], period = parts[2];
        String labelFormat;
        if ("分钟".equals(period)) labelFormat = "HH:mm";
        else if ("小时".equals(period)) labelFormat = "HH:00";
        else if ("天".equals(period)) labelFormat = "MM-dd";
        else return error(1);
        SimpleDateFormat parser = new SimpleDateFormat(TIME);
        parser.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date end = parser.parse(parts[3].trim(), pos);
        if (end == null || pos.getIndex() != parts[3].trim().length()) return error(1);
        long dayStart = dayStart(end);

        JSONObject dev = device(sn);
        List<long[]> list = samples.get(sn + "$" + sensor);
        SimpleDateFormat label = new SimpleDateFormat(labelFormat);
        Map<String, long[]> buckets = new LinkedHashMap<String, long[]>(); // label -> {sum*10, count}
        if (dev != null && list != null) {
            for (long[] smp : list) {
                if (smp[0] < dayStart || smp[0] > end.getTime()) continue;
                String key = label.format(new Date(smp[0]));
                long[] acc = buckets.get(key);
                if (acc == null) buckets.put(key, acc = new long[2]);
                acc[0] += smp[1];
                acc[1]++;
            }
        }
        JSONArray time = new JSONArray(), values = new JSONArray();
        for (Map.Entry<String, long[]> e : buckets.entrySet()) {
            time.put(e.getKey());
            values.put(Math.round((double) e.getValue()[0] / e.getValue()[1]) / 10.0);
        }
        JSONObject r = new JSONObject();
        r.put("name", dev == null ? "" : dev.getString("name"));
        r.put("data_count", buckets.size());
        r.put("item_count", buckets.isEmpty() ? 0 : 1);
        r.put("time", time);
        JSONArray item = new JSONArray();
        if (!buckets.isEmpty()) {
            JSONObject series = new JSONObject();
            series.put("sensor", sensor);
            series.put("data", values);
            item.put(series);
        }
        r.put("item", item);
        return text(r.toString());
    }

    // ---- helpers ----

    private JSONObject device(String sn) throws Exception {
        return sn == null ? null : find(data.getJSONArray("devices"), "SN", sn.trim());
    }

    private List<JSONObject> devicesOf(int unitId) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++)
            if (devices.getJSONObject(i).getInt("unit") == unitId) list.add(devices.getJSONObject(i));
        return list;
    }

    private static JSONObject find(JSONArray arr, String key, Object value) throws Exception {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            if (String.valueOf(value).equals(o.optString(key, null))) return o;
        }
        return null;
    }

    /** Midnight of the given date's day. */
    private static long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A date the given number of minutes before the stand-in started. */
    private String minutesAgo(int minutes) {
        return new SimpleDateFormat(TIME).format(new Date(started.getTime() - minutes * 60000L));
    }

    private static byte[] array(JSONArray arr) throws Exception {
        JSONObject r = new JSONObject();
        r.put("array", arr);
        return text(r.toString());
    }

    /** UTF-8 text body; never exactly 4 bytes, which the app would take for an error code. */
    private static byte[] text(String s) {
        return (s.getBytes(UTF8).length == 4 ? s + " " : s).getBytes(UTF8);
    }

    private static byte[] error(int code) {
        byte[] b = new byte[4];
        putInt(b, 0, code);
        return b;
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24); b[off + 1] = (byte) (v >> 16); b[off + 2] = (byte) (v >> 8); b[off + 3] = (byte) v;
    }
}
