package com.cmcc.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import cn.dradaria.fitapp.esim.EsimMessageHandler;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.WatchLinkTest;
import cn.dradaria.standin.watch.StandInWatch;

import com.welrania.server.IRemoteService;
import com.welrania.server.OpenEUICC;
import com.welrania.server.ServiceBinder;

import com.cmcc.server.model.MultiSimDeviceInfo;
import com.cmcc.server.model.OpenMultiSimCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

/**
 * The carrier apps' eSIM bridges: only the carrier app gets the multi-SIM binder; without a watch
 * link it answers -2 at once; the watch's SIM report reaches the registered callback with the
 * watch's EID, IMEI and profiles. The other carrier's bridge asks the linked watch itself and hands
 * the carrier's activation code to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierEsimBridgeTest {
    private ServiceController<FitAppService> link;
    private ServiceController<IRemoteService> bridge;

    @After
    public void stopLink() {
        if (bridge != null) {
            bridge.destroy();
        }
        if (link != null) {
            link.destroy();
        }
    }

    @Test
    public void otherCarrierGetsTheWatchReportAndSendsItsCode() throws Exception {
        StandInWatch watch = new StandInWatch();
        watch.esimProfiles.add("LPA:1$smdp.example$HELD-0001");
        link = WatchLinkTest.startLink(watch);
        bridge = Robolectric.buildService(IRemoteService.class).create();
        ServiceBinder gate = (ServiceBinder) bridge.get().onBind(new Intent());
        assertNull(gate.getService("com.example.other"));
        OpenEUICC euicc = (OpenEUICC) gate.getService("com.sinovatech.unicom.ui");
        final List<MultiSimDeviceInfo> infos = new ArrayList<>();
        euicc.registerCallback(new OpenMultiSimCallback.Stub() {
            public void onResultCode(int resultCode) {
            }

            public void onDeviceInfo(MultiSimDeviceInfo info) {
                infos.add(info);
            }

            public IBinder asBinder() {
                return this;
            }
        });
        WatchLinkTest.await(() -> !infos.isEmpty());
        Parcel p = read(infos.get(0));
        assertEquals(1, p.readInt());
        assertEquals(2, p.readInt());
        assertEquals(watch.info.get("imei"), p.readString());
        p.readString();
        p.readString();
        assertEquals(watch.info.get("eid"), p.readString());
        assertEquals(1, p.readInt());
        assertEquals(1, p.readInt());
        assertEquals("89860000000000000001", p.readString());

        euicc.sendActivationCode("LPA:1$smdp.example$MATCH-0002");
        WatchLinkTest.await(() -> watch.esimProfiles.contains("LPA:1$smdp.example$MATCH-0002"));
    }

    @Test
    public void carrierAppGetsTheWatchSimInfo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(5001, "com.cmic.heduohao");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(5002, "com.example.other");
        ICMCCRemoteService service = Robolectric.buildService(ICMCCRemoteService.class).create().get();
        IServiceBinder gate = (IServiceBinder) service.onBind(new Intent());

        ShadowBinder.setCallingUid(5002);
        assertNull(gate.getBinderForPackage("com.cmic.heduohao"));
        ShadowBinder.setCallingUid(5001);
        IOpenMultiSim sim = (IOpenMultiSim) gate.getBinderForPackage("com.cmic.heduohao");

        final List<MultiSimDeviceInfo> infos = new ArrayList<>();
        sim.registerCallback(new OpenMultiSimCallback.Stub() {
            public void onResultCode(int resultCode) {
            }

            public void onDeviceInfo(MultiSimDeviceInfo info) {
                infos.add(info);
            }

            public IBinder asBinder() {
                return this;
            }
        });
        sim.getAttachedDeviceMultiSimInfo();
        assertEquals(-2, read(infos.get(0)).readInt());

        new EsimMessageHandler().handle("{\"data\":{\"type\":\"all\",\"message\":"
                + org.json.JSONObject.quote("{\"eid\":\"E1\",\"imei\":\"861234\",\"profile\":"
                + "[{\"iccid\":\"8986001\",\"imsi\":\"46000123\",\"state\":\"1\"}]}") + "}}");
        shadowOf(Looper.getMainLooper()).idle();
        Parcel p = read(infos.get(1));
        assertEquals(1, p.readInt());
        assertEquals(2, p.readInt());
        assertEquals("861234", p.readString());
        p.readString();
        p.readString();
        assertEquals("E1", p.readString());
        assertEquals(1, p.readInt());
        assertEquals(1, p.readInt());
        assertEquals("8986001", p.readString());
        assertEquals("46000123", p.readString());
        assertEquals(1, p.readByte());
    }

    private static Parcel read(MultiSimDeviceInfo info) {
        Parcel p = Parcel.obtain();
        info.writeToParcel(p, 0);
        p.setDataPosition(0);
        return p;
    }
}
