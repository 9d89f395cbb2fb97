// Stand-in for the maker's cloud server, which can't be had here. A plain HTTP server on 127.0.0.1
// (an ephemeral port) that decodes each POSTed packet with the app's own codec (com.b.a.a.d), keys
// on its module/action, keeps what is reported and answers from the data a run gives it. The app
// finds it only through the system property cloud.server.url, which a run sets to url().
package com.bridera.stubs.cloud;

import ToprangeProtocal.ActivityCmdInfo;
import ToprangeProtocal.ActivityReqInfo;
import ToprangeProtocal.ChannelInfo;
import ToprangeProtocal.CloudCmd;
import ToprangeProtocal.CloudInfo;
import ToprangeProtocal.GUIDInfo;
import ToprangeProtocal.MainTipsReqInfo;
import ToprangeProtocal.PhoneType;
import ToprangeProtocal.SUI;
import ToprangeProtocal.SUIKey;
import ToprangeProtocal.ServerCmdInfo;
import ToprangeProtocal.SoftUpdateInfo;
import ToprangeProtocal.SoftUpdateReqInfo;
import ToprangeProtocal.TimeCtrl;
import ToprangeProtocal.TipsBase;
import ToprangeProtocal.TipsInfo;
import ToprangeProtocal.UpdateCmdInfo;
import ToprangeProtocal.UserInfo;

import com.b.a.a.d;
import com.b.b.a.f;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StubCloudServer implements HttpHandler {

    private final HttpServer http;

    // data a run gives
    private String mainTipsId;
    private long nextCheckSeconds = 3600;
    private ArrayList<CloudInfo> mainTips = new ArrayList<CloudInfo>();
    private String latestApkMd5;
    private CloudInfo latestVersion;
    private final HashMap<String, ArrayList<CloudInfo>> activityTips = new HashMap<String, ArrayList<CloudInfo>>();

    // what it keeps
    private final ArrayList<d> requests = new ArrayList<d>();
    private final HashMap<String, String> guids = new HashMap<String, String>();
    private final ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
    private final ArrayList<SUIKey> usageKeys = new ArrayList<SUIKey>();
    private final ArrayList<SUI> usage = new ArrayList<SUI>();

    private StubCloudServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        http.start();
    }

    public static StubCloudServer start() throws IOException {
        return new StubCloudServer();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The main tips: tipsId is the set's id, tips are served until a request names tipsId as its last. */
    public synchronized void setMainTips(String tipsId, long nextCheckSeconds, CloudInfo... tips) {
        this.mainTipsId = tipsId;
        this.nextCheckSeconds = nextCheckSeconds;
        this.mainTips = new ArrayList<CloudInfo>(Arrays.asList(tips));
    }

    /** The newest version: offered to every soft-update request whose APK checksum is not apkMd5. */
    public synchronized void setLatestVersion(String apkMd5, String url, String newFeature, int tipsType) {
        SoftUpdateInfo info = new SoftUpdateInfo();
        info.url = url;
        info.newfeature = newFeature;
        latestApkMd5 = apkMd5;
        latestVersion = tip("update-" + apkMd5, 1, tipsType, cmd(200, 1, info));
    }

    public synchronized void addActivityTips(String packageName, CloudInfo... tips) {
        if (!activityTips.containsKey(packageName)) {
            activityTips.put(packageName, new ArrayList<CloudInfo>());
        }
        activityTips.get(packageName).addAll(Arrays.asList(tips));
    }

    /** A tip as the server sends it (validEndTime 0: no end). */
    public static CloudInfo tip(String tipsId, int time, int type, CloudCmd... cmds) {
        CloudInfo info = new CloudInfo();
        info.base = new TipsBase();
        info.base.tipsid = tipsId;
        info.time = new TimeCtrl();
        info.time.time = time;
        info.tips = new TipsInfo();
        info.tips.type = type;
        info.tips.title = tipsId;
        info.cloudcmds = new ArrayList<CloudCmd>(Arrays.asList(cmds));
        return info;
    }

    /** A command whose parameter is a packet holding payload (may be null) as "cloudcmd". */
    public static CloudCmd cmd(int cmdId, int seqId, f payload) {
        CloudCmd cmd = new CloudCmd();
        cmd.cmdid = cmdId;
        cmd.seqid = seqId;
        d packet = new d();
        if (payload != null) {
            packet.put("cloudcmd", payload);
        }
        cmd.param = packet.encode();
        return cmd;
    }

    /** "module/action" of each request received, oldest first. */
    public synchronized List<String> calls() {
        ArrayList<String> calls = new ArrayList<String>();
        for (d request : requests) {
            calls.add(request.servant + "/" + request.func);
        }
        return calls;
    }

    /** The last request received for module/action, or null. */
    public synchronized d lastRequest(String call) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (call.equals(requests.get(i).servant + "/" + requests.get(i).func)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public synchronized List<ChannelInfo> channels() {
        return new ArrayList<ChannelInfo>(channels);
    }

    public synchronized List<SUIKey> usageKeys() {
        return new ArrayList<SUIKey>(usageKeys);
    }

    public synchronized List<SUI> usage() {
        return new ArrayList<SUI>(usage);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        d request = new d();
        byte[] reply;
        try {
            request.a(readAll(exchange.getRequestBody()));
            reply = answer(request).encode();
        } catch (IllegalArgumentException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private synchronized d answer(d request) {
        requests.add(request);
        String call = request.servant + "/" + request.func;
        UserInfo user = request.b("userinfo", new UserInfo());
        d reply = new d();
        reply.servant = request.servant;
        reply.func = request.func;
        reply.cmdId = request.cmdId;
        if (call.equals("info/getGuid")) {
            PhoneType phone = request.b("phonetype", new PhoneType());
            String device = (phone == null ? "" : phone.model) + "|" + (user == null ? "" : user.pkgname);
            if (!guids.containsKey(device)) {
                guids.put(device, "guid-" + (guids.size() + 1));
            }
            GUIDInfo guid = new GUIDInfo();
            guid.guid = guids.get(device);
            reply.put("guidinfo", guid);
        } else if (call.equals("info/reportChannelInfo")) {
            channels.add(request.b("channelinfo", new ChannelInfo()));
        } else if (call.equals("report/reportSoftUsageInfo")) {
            usageKeys.add(request.b("suikey", new SUIKey()));
            @SuppressWarnings("unchecked")
            List<SUI> suis = (List<SUI>) request.get("vecsui", new ArrayList<SUI>(Arrays.asList(new SUI())));
            if (suis != null) {
                usage.addAll(suis);
            }
        } else if (call.equals("tipsmain/getMainTips")) {
            MainTipsReqInfo req = request.b("reqinfo", new MainTipsReqInfo());
            ServerCmdInfo cmdInfo = new ServerCmdInfo();
            cmdInfo.newtipsid = mainTipsId;
            cmdInfo.nextcheckinterval = nextCheckSeconds;
            boolean known = mainTipsId != null && req != null && mainTipsId.equals(req.lasttipsid);
            cmdInfo.cloudinfos = known ? new ArrayList<CloudInfo>() : mainTips;
            reply.put("cmdinfo", cmdInfo);
        } else if (call.equals("softupdate/getSoftUpdateTips")) {
            SoftUpdateReqInfo req = request.b("reqinfo", new SoftUpdateReqInfo());
            UpdateCmdInfo cmdInfo = new UpdateCmdInfo();
            cmdInfo.cloudinfos = new ArrayList<CloudInfo>();
            if (latestVersion != null && req != null && !latestApkMd5.equals(req.checksum)) {
                cmdInfo.cloudinfos.add(latestVersion);
            }
            reply.put("cmdinfo", cmdInfo);
        } else if (call.equals("cmdactivity/getActivityTips")) {
            ActivityReqInfo req = request.b("reqinfo", new ActivityReqInfo());
            ActivityCmdInfo cmdInfo = new ActivityCmdInfo();
            ArrayList<CloudInfo> tips = req == null || req.reqinfo == null ? null : activityTips.get(req.reqinfo.pkgname);
            cmdInfo.cloudinfos = tips == null ? new ArrayList<CloudInfo>() : tips;
            reply.put("cmdinfo", cmdInfo);
        } else if (!call.equals("info/reportTipsRes")) {
            reply.ret = -1;
        }
        System.out.println("cloud stand-in: " + call + " -> ret " + reply.ret);
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
