package com.welnovia.dust.zhhb.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welnovia.dust.zhhb.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class MySocketTest extends AppTestBase {
    /**
     * Filled on the main looper, so tests read it only after idling.
     */
    private final List<String> heard = new ArrayList<>();
    /** A screen's handler: records "what obj" of each message it gets. */
    private final Handler screen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            heard.add(msg.what + " " + msg.obj);
        }
    };

    /**
     * A heard line is "what obj" and the JSON starts after the first space; e.g. an obj of
     * {"array":[a,b,c]} gives 3.
     */
    private int arrayLength(String heardLine) throws Exception {
        return new JSONObject(heardLine.substring(heardLine.indexOf(' ') + 1)).getJSONArray("array").length();
    }

    /**
     * Reaches private fields of the shared socket through reflection.
     */
    private void setField(String name, Object value) throws Exception {
        Field f = MySocket.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(app.mySocket, value);
    }

    /** The header carries LinkId, LinkId x command (int arithmetic) and the command; text is length, UTF-8, two zeros. */
    @Test
    public void headerIsSignedAndTextIsFramed() {
        MySocket sock = app.mySocket;
        // 0x3FFFFFF0 × 14 overflows int and wraps to 0x7FFFFF20. The expected value uses the same
        // int arithmetic, so it wraps identically.
        sock.LinkId = 0x3FFFFFF0;
        // The length field counts UTF-8 bytes, not chars: "BJ-DS-0001$" is 11 bytes and "分钟" is 6,
        // so 17 bytes, and the buffer is 12 + 17 + 2 = 31.
        byte[] text = "BJ-DS-0001$分钟".getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.wrap(sock.NetCmdFormatString(14, "BJ-DS-0001$分钟"));
        assertEquals(12 + text.length + 2, buf.capacity());
        // ByteBuffer reads big-endian by default, so these asserts fix the header at int, int,
        // short, short in that byte order.
        assertEquals(0x3FFFFFF0, buf.getInt(0));
        assertEquals(0x3FFFFFF0 * 14, buf.getInt(4));
        assertEquals(14, buf.getShort(8));
        assertEquals(text.length, buf.getShort(10));
        assertArrayEquals(text, Arrays.copyOfRange(buf.array(), 12, 12 + text.length));
        assertEquals(0, buf.getShort(12 + text.length));
    }

    /** A login queued after requests goes out first, the requests are signed when sent; messages unread and read arrive. */
    @Test
    public void queuedLoginGoesFirstAndMessagesArrive() throws Exception {
        // Both requests are queued before any login exists.
        app.mySocket.ReadUnReadMessage(screen);
        app.mySocket.ReadReadMessage(screen);
        app.mySocket.LongIn("demo", "demo123", null);
        // The login passes no handler, so only the two replies are heard.
        waitFor(() -> heard.size() == 2);
        assertTrue(heard.get(0), heard.get(0).startsWith(MySocket.READUNREAD_OK + " "));
        assertEquals(3, arrayLength(heard.get(0)));
        assertTrue(heard.get(1), heard.get(1).startsWith(MySocket.READREAD_OK + " "));
        assertEquals(3, arrayLength(heard.get(1)));
    }

    /** Error -1 (session the server never gave) logs in again silently and resends; the screen hears only the success. */
    @Test
    public void expiredSessionLogsInAgainAndResends() {
        login();
        app.mySocket.LinkId = 12345;
        app.mySocket.ReadDeviceRealtimeData("BJ-DS-0001", screen);
        waitFor(() -> !heard.isEmpty());
        // The extra idle gives any late second message time to arrive, so exactly one is proven.
        idle(700);
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith(MySocket.READDEVICEREALTIME_OK + " {"));
        assertTrue(heard.get(0).contains("市中心广场站"));
        // The silent re-login replaced the made-up session with a real, non-zero one.
        assertNotEquals(12345, app.mySocket.LinkId);
        assertNotEquals(0, app.mySocket.LinkId);
    }

    /** Error 0 gives the failure code and a login again; any other code the failure code with empty text. */
    @Test
    public void errorCodesGiveTheFailureCode() {
        login();
        int linkId = app.mySocket.LinkId;
        // An unknown SN draws a non-zero error: the failure code with empty text, and the session
        // is kept.
        app.mySocket.ReadDeviceRealtimeData("NO-SUCH-SN", screen);
        waitFor(() -> heard.size() == 1);
        assertEquals(MySocket.READDEVICEREALTIME_INVALID + " ", heard.get(0));
        assertEquals(linkId, app.mySocket.LinkId);

        // the socket thread's own send step, with the session gone (LinkId 0) and the login known
        app.mySocket.LinkId = 0;
        byte[] buf = app.mySocket.NetCmdFormatString(3, "BJ-DS-0001");
        // Calls the send step directly; true means the item was handled.
        assertTrue(app.mySocket.SocketSendListItem(new Socket_list_item(screen, buf, buf.length,
                MySocket.READDEVICEREALTIME_OK, MySocket.READDEVICEREALTIME_INVALID, 16384)));
        // Waits for both the failure and the new session from the login that error 0 triggers.
        waitFor(() -> heard.size() == 2 && app.mySocket.LinkId != 0);
        assertEquals(MySocket.READDEVICEREALTIME_INVALID + " ", heard.get(1));
        assertNotEquals(linkId, app.mySocket.LinkId);
    }

    /** A new link after three idle minutes, or a request that fails, keeps the other queued requests; each is answered or told. */
    @Test
    public void resetKeepsTheOtherRequests() throws Exception {
        login();
        int linkId = app.mySocket.LinkId;
        // Last activity four minutes ago, past three minutes, forces a new link before this
        // request.
        app.mySocket.lastSockDate = new Date(System.currentTimeMillis() - 4 * 60 * 1000);
        app.mySocket.LoadAllDeviceList(screen);
        waitFor(() -> heard.size() == 1);
        assertTrue(heard.get(0), heard.get(0).startsWith(MySocket.LOADALLDEVICE_OK + " "));
        assertNotEquals(linkId, app.mySocket.LinkId);

        // With no socket and port 2019 on this machine, where no server is expected, the next
        // connect fails.
        setField("mSocket", null);
        setField("ServerIpaddr", "127.0.0.1");
        setField("ServerPort", 2019);
        app.mySocket.LoadAllDeviceList(screen);
        app.mySocket.ReadUnWorkOrder(screen);
        // Both queued requests are told; the first failure does not drop the second.
        waitFor(() -> heard.size() == 3);
        assertEquals(MySocket.LOADALLDEVICE_INVALID + " 连接错误", heard.get(1));
        assertEquals(MySocket.READUNPRODEAL_INVALID + " 连接错误", heard.get(2));
    }

    /** A server that isn't there or closes the connection gives "连接错误"; the next request reconnects and logs in again. */
    @Test
    public void lostConnectionIsToldAndReconnects() throws Exception {
        login();
        // Port 0 takes any free port.
        try (ServerSocket closing = new ServerSocket(0)) {
            Thread server = new Thread(() -> {
                try (Socket s = closing.accept()) {
                    new DataInputStream(s.getInputStream()).readFully(new byte[10]); // the request, then close
                } catch (Exception ignored) { }
            });
            server.start();
            // First pass: nothing listens. Second pass: a server reads 10 bytes and closes.
            for (int port : new int[]{2019, closing.getLocalPort()}) {
                Field f = MySocket.class.getDeclaredField("mSocket");
                f.setAccessible(true);
                ((Socket) f.get(app.mySocket)).close();
                setField("ServerIpaddr", "127.0.0.1");
                setField("ServerPort", port);
                app.mySocket.LoadAllDeviceList(screen);
                // The expected count is fixed before waiting, because heard keeps growing.
                int n = heard.size() + 1;
                waitFor(() -> heard.size() == n);
                assertEquals("port " + port, MySocket.LOADALLDEVICE_INVALID + " 连接错误", heard.get(n - 1));
                setField("ServerIpaddr", "dust-monitor.example");
                setField("ServerPort", 2018);
                app.mySocket.LoadAllDeviceList(screen);
                waitFor(() -> heard.size() == n + 1);
                assertTrue(heard.get(n), heard.get(n).startsWith(MySocket.LOADALLDEVICE_OK + " "));
            }
        }
    }
}
