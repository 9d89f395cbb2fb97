package com.bridera.support.cloud.session;

import ToprangeProtocal.GUIDInfo;
import ToprangeProtocal.MainTipsReqInfo;
import ToprangeProtocal.PhoneType;
import ToprangeProtocal.SUIKey;
import ToprangeProtocal.UserInfo;

import android.content.Context;
import android.os.Build;

import com.b.a.a.d;
import com.b.b.a.f;
import com.bridera.support.app.AppContext;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The cloud transport. send puts the request's params as attributes of one packet (header:
 * endpoint module and action, command id) and POSTs it as the body to the address held by the
 * system property "cloud.server.url"; no address is built in, so while it is unset every send
 * fails with ERR_NO_SERVER. The reply body is a packet of the same codec whose ret is the result
 * (0 = success); it is left in request.response. The guid and the last tips id live in WupDao.
 */
public class WupRequestSender {

    private static final String TAG = "WupRequestSender";

    public static final String SERVER_URL_PROPERTY = "cloud.server.url";

    public static final int ERR_NO_SERVER = -1001;
    public static final int ERR_NO_ENDPOINT = -1002;
    public static final int ERR_NETWORK = -1003;
    public static final int ERR_HTTP_STATUS = -1004;
    public static final int ERR_BAD_REPLY = -1005;

    private static final int TIMEOUT_MS = 15 * 1000;

    /**
     * Set by WupSessionManager while a channel registration has not yet succeeded.
     */
    public boolean registering;

    private Context context;
    private WupDao dao;

    public WupRequestSender(Context context) {
        this.context = context;
        this.dao = PrefsRegistry.getInstance(WupDao.class);
    }

    public PhoneType getPhoneType() {
        PhoneType phoneType = new PhoneType();
        phoneType.model = Build.MODEL;
        phoneType.sdk = Build.VERSION.SDK_INT;
        return phoneType;
    }

    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.guid = dao.getString("guid", null);
        userInfo.pkgname = context.getPackageName();
        userInfo.version = AppContext.getConfig("softversion");
        userInfo.channel = AppContext.getConfig("CON_CHANNEL");
        userInfo.lc = AppContext.getConfig("CON_LC");
        return userInfo;
    }

    /**
     * The main-tips request carries the tips id last received, so the server can tell what is new.
     */
    public MainTipsReqInfo getReqInfo() {
        MainTipsReqInfo reqInfo = new MainTipsReqInfo();
        reqInfo.lasttipsid = dao.getString("tipsid", null);
        return reqInfo;
    }

    public SUIKey getSuiKey() {
        SUIKey suiKey = new SUIKey();
        suiKey.guid = dao.getString("guid", null);
        suiKey.pkgname = context.getPackageName();
        suiKey.version = AppContext.getConfig("softversion");
        suiKey.channel = AppContext.getConfig("CON_CHANNEL");
        return suiKey;
    }

    public void saveTipsId(String tipsId) {
        dao.putString("tipsid", tipsId);
    }

    public int send(WupRequest request) {
        return send(request, false);
    }

    /**
     * With saveGuid, the "guidinfo" of a successful reply is stored, and later UserInfo and SUIKey
     * blocks carry it. Network and reply failures come back as the negative ERR_ codes.
     */
    public int send(WupRequest request, boolean saveGuid) {
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        if (serverUrl == null || serverUrl.length() == 0) {
            Logger.error(TAG, "no cloud server address in " + SERVER_URL_PROPERTY);
            return ERR_NO_SERVER;
        }
        if (request.endpoint == null) {
            Logger.error(TAG, "no endpoint for cmd " + request.cmdId);
            return ERR_NO_ENDPOINT;
        }
        d packet = new d();
        packet.a("UTF-8");
        packet.servant = request.endpoint.module;
        packet.func = request.endpoint.action;
        packet.cmdId = request.cmdId;
        if (request.params != null) {
            for (Map.Entry<String, Object> param : request.params.entrySet()) {
                packet.put(param.getKey(), param.getValue());
            }
        }
        byte[] body = packet.encode();

        byte[] replyBody;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, request.endpoint.module + "/" + request.endpoint.action
                        + " http status " + status);
                return ERR_HTTP_STATUS;
            }
            replyBody = readAll(conn.getInputStream());
        } catch (IOException e) {
            Logger.error(TAG, request.endpoint.module + "/" + request.endpoint.action
                    + " failed: " + e.getMessage(), e);
            return ERR_NETWORK;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        d reply = new d();
        reply.a("UTF-8");
        try {
            reply.a(replyBody);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "bad reply: " + e.getMessage(), e);
            return ERR_BAD_REPLY;
        }
        request.response = reply;
        if (reply.ret == 0 && saveGuid) {
            GUIDInfo guidInfo = reply.b("guidinfo", new GUIDInfo());
            if (guidInfo != null) {
                dao.putString("guid", guidInfo.guid);
            }
        }
        return reply.ret;
    }

    /**
     * The reply attribute under key read into a new struct of proto's class; null when the
     * response or the attribute is missing.
     */
    public Object getFromResponse(d response, String key, f proto) {
        return response == null ? null : response.b(key, proto);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
