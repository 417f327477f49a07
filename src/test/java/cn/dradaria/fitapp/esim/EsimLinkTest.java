package cn.dradaria.fitapp.esim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.dradaria.fitapp.esim.tlv.TlvItem;
import cn.dradaria.fitapp.esim.tlv.TlvParser;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The watch's "esim" command: the handler parses the TLV answer and hands it on as event 11; a
 * "all" message goes on unparsed, a broken one is dropped. TlvParser reads two-byte tags
 * (low bits 0x1F) and long-form lengths.
 */
@RunWith(RobolectricTestRunner.class)
public class EsimLinkTest {

    @Test
    public void esimCommandReachesListenersOnlyWhenItParses() {
        List<Object> received = new ArrayList<>();
        EventListener listener = (event, args) -> received.add(args[0]);
        EventCenter.addListenerForEvent(listener, 11);
        EsimMessageHandler handler = new EsimMessageHandler();
        try {
            assertEquals("esim", handler.getCommand());
            assertTrue(handler.handle("{\"data\":{\"type\":\"info\",\"message\":\"5a020102\"}}"));
            assertTrue(handler.handle("{\"data\":{\"type\":\"all\",\"message\":\"not tlv\"}}"));
            assertFalse(handler.handle("{\"data\":{\"type\":\"info\",\"message\":\"5a05\"}}"));
            assertFalse(handler.handle("no json"));
            assertEquals(2, received.size());
            assertEquals("5a020102", received.get(0));
            assertEquals("not tlv", received.get(1));
        } finally {
            EventCenter.removeListener(listener);
        }
    }

    @Test
    public void parserReadsTwoByteTagsAndLongLengths() {
        StringBuilder hex = new StringBuilder("BF2D8181");
        for (int i = 0; i < 0x81; i++) {
            hex.append("00");
        }
        hex.append("5A0102");
        List<TlvItem> items = TlvParser.parseTlvs(hex.toString());
        assertEquals(2, items.size());
        assertEquals("BF2D", items.get(0).getTag());
        assertEquals(0x81, items.get(0).getLength());
        assertEquals("5A", items.get(1).getTag());
        assertEquals("02", items.get(1).getValue());
    }
}
