/*
 * Drives a paged profile listing over TLV messages and reacts to single replies. requestProfile
 * wraps a page index in a TlvLeaf and posts it to the handler as message 7, and handleResponse
 * parses one hex reply with TlvParser and branches on the tag of its first item. A count reply
 * starts the paging, and each profile reply adds a ProfileInfo and requests the next index until
 * the count is reached. A successful download result posts message 6 once. The paging position,
 * the count and the download flag are static, so every instance shares them.
 */
package cn.dradaria.fitapp.esim;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.dradaria.fitapp.esim.tlv.HexUtil;
import cn.dradaria.fitapp.esim.tlv.TlvErrors;
import cn.dradaria.fitapp.esim.tlv.TlvItem;
import cn.dradaria.fitapp.esim.tlv.TlvLeaf;
import cn.dradaria.fitapp.esim.tlv.TlvParser;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class EsimServiceClient {

    /**
     * Iccid of the most recently parsed profile; being static, it reflects the last profile parsed
     * by any instance.
     */
    public static String lastProfileId = "";
    /**
     * Cleared by the first successful download result and never set back in this class, so at most
     * one message 6 is posted while the class stays loaded.
     */
    private static boolean downloadAllowed = true;
    /**
     * Total taken from the last one-byte count reply; compared with profileIndex to decide whether
     * another page is requested.
     */
    private static int profileCount;
    /**
     * Next index to request; advanced after each parsed profile and reset to 0 once it reaches
     * profileCount, so a later listing starts again from index 0.
     */
    private static int profileIndex;
    /**
     * Per-instance list that gains each profile parsed by handleResponse, in arrival order.
     */
    private List<ProfileInfo> profiles = new ArrayList<ProfileInfo>();
    /**
     * Receives outgoing requests as messages, where the what code marks the kind: 7 for a profile
     * page and 6 for an activation code.
     */
    private final Handler handler;
    private Context context;

    public EsimServiceClient(Context context, Handler handler) {
        LogUtils.debug("EsimServiceClient", "EsimServiceClient");
        this.context = context;

        this.handler = handler;

    }

    public void requestProfile(int indexPage) {

        // intToBytes gives the index big-endian, so index 3 becomes the single byte 03, and
        // encode() puts the tag and a BER length in front, giving tag, 01, 03.
        byte[] profileByte = new TlvLeaf(HexUtil.hexToBytes(""), HexUtil.intToBytes(indexPage)).encode();

        Message msg = handler.obtainMessage(7);
        Bundle data = new Bundle();
        data.putByteArray("get profile", profileByte);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Acts on a single reply per call; paging continues only because each profile or count reply
     * triggers the next request from inside this method.
     */
    public void handleResponse(String data) throws TlvErrors.TlvException {

        LogUtils.debug("EsimServiceClient", "receivedDataFromServer data=" + data);

        // Only the first top-level item drives the branches below, and any further items are
        // parsed but ignored; an empty string yields no items, so get(0) throws
        // IndexOutOfBoundsException.
        List<TlvItem> childs = TlvParser.parseTlvs(data.toUpperCase());
        LogUtils.debug("EsimServiceClient", "receivedDataFromServer child.TAG=" + childs.get(0).getTag() + ",child.len=" + childs.get(0).getLength());
        if (childs.get(0).getTag().equals("")) {
            // A one-byte value carries the profile count; a longer one carries a single profile
            if (childs.get(0).getLength() == 1) {
                // A one-byte value gives 0 to 255. For example, value 03 sets profileCount to 3,
                // and with profileIndex at 0 this requests index 0.
                profileCount = HexUtil.bytesToInt(HexUtil.hexToBytes(childs.get(0).getValue()));
                LogUtils.debug("EsimServiceClient", "receivedDataFromServer profile_count=" + profileCount);
                if (profileIndex < profileCount) {
                    requestProfile(profileIndex);
                } else {
                    // A count of zero, or an index already at or past the count, resets paging
                    // without sending any request.
                    profileIndex = 0;
                }
            } else if (childs.get(0).getLength() > 1) {

                String profile_data = childs.get(0).getValue();
                LogUtils.debug("EsimServiceClient", "receivedDataFromServer profile_data=" + profile_data);
                // The profile value is itself a TLV list whose items are read by position, 0 to 8;
                // fewer than nine items makes get throw IndexOutOfBoundsException.
                List<TlvItem> children_profile = TlvParser.parseTlvs(profile_data);

                ProfileInfo profile = new ProfileInfo();

                profile.setIccid(children_profile.get(0).getValue());
                profile.setIsdpAid(children_profile.get(1).getValue());
                String profile_state = children_profile.get(2).getValue();
                // Substring test on the hex value: 01 gives disabled, 00 gives enabled, and any
                // value without a 1 digit counts as enabled.
                profile.setState(profile_state.contains("1") ? ProfileInfo.ProfileState.disabled : ProfileInfo.ProfileState.enabled);
                profile.setNickName(children_profile.get(3).getValue());
                profile.setServiceProviderName(children_profile.get(4).getValue());
                profile.setProfileName(children_profile.get(5).getValue());
                String icon_type = children_profile.get(6).getValue();
                // An empty icon-type item leaves the icon type unset; otherwise 01 maps to png and
                // a value without a 1 maps to jpg.
                if (icon_type != null && !icon_type.isEmpty()) {
                    profile.setIconType(icon_type.contains("1") ? ProfileInfo.IconType.png : ProfileInfo.IconType.jpg);
                }
                profile.setIcon(HexUtil.hexToBytes(children_profile.get(7).getValue()));
                String profile_class = children_profile.get(8).getValue();
                // The 2 is checked before the 1, so 02 gives operational, 01 provisioning and 00
                // test, and a value holding both digits, such as 12, counts as operational.
                profile.setProfileClass(profile_class.contains("2") ? ProfileInfo.ProfileClass.operational : (profile_class.contains("1") ? ProfileInfo.ProfileClass.provisioning : ProfileInfo.ProfileClass.test));

                LogUtils.debug("EsimServiceClient", "receivedDataFromServer profile=" + profile);
                lastProfileId = profile.getIccid();
                profiles.add(profile);

                // The index advances before the comparison. With a count of 3, the replies for
                // indices 0 and 1 request 1 and 2, and the reply for index 2 resets the index to
                // 0.
                profileIndex++;
                if (profileIndex < profileCount) {
                    requestProfile(profileIndex);
                } else {
                    profileIndex = 0;
                }
            }

        } else if (childs.get(0).getTag().equals("")) {
            LogUtils.debug("EsimServiceClient", "receivedDataFromServer eid=" + (childs.get(0).getValue()));
        } else if (childs.get(0).getTag().equals("")) {
            LogUtils.debug("EsimServiceClient", "receivedDataFromServer enable profile=" + (childs.get(0).getValue()));
        } else if (childs.get(0).getTag().equals("")) {
            LogUtils.debug("EsimServiceClient", "receivedDataFromServer disable profile=" + (childs.get(0).getValue()));
        } else if (childs.get(0).getTag().equals("")) {
            LogUtils.debug("EsimServiceClient", "receivedDataFromServer delete profile=" + (childs.get(0).getValue()));
        } else if (childs.get(0).getTag().equals("")) {
            LogUtils.debug("EsimServiceClient", "receivedDataFromServer reset profile=" + (childs.get(0).getValue()));
        } else if (childs.get(0).getTag().equals("")) {
            LogUtils.debug("EsimServiceClient", "receivedDataFromServer set nickname profile=" + (childs.get(0).getValue()));
        } else if (childs.get(0).getTag().equals("")) {
            String result = childs.get(0).getValue();
            LogUtils.debug("EsimServiceClient", "receivedDataFromServer download result=" + result);
            // Both conditions must hold. Because the flag is cleared before the message is built,
            // a repeated success reply posts nothing.
            if (result.equals("00") && downloadAllowed) {
                downloadAllowed = false;
                String profileCode = "";
                LogUtils.debug("EsimServiceClient", "receivedDataFromServer download profile code=" + profileCode);
                byte[] profileCodeByte = new TlvLeaf(HexUtil.hexToBytes(""), HexUtil.parseHex(profileCode)).encode();

                Message msg = handler.obtainMessage(6);
                Bundle bundle = new Bundle();
                bundle.putByteArray("activatecode", profileCodeByte);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

}
