package cn.dradaria.wear.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;


import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.utils.AppException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the store's parsers take replies that are refused, broken or empty. */
@RunWith(RobolectricTestRunner.class)
public class BadReplyTest {

    @Before
    public void setUp() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void refusedReplyThrowsItsStateCode() {
        try {
            new ModelPageParser().parse("{\"StateCode\":4009,\"StateMsg\":\"token expired\",\"Data\":[]}");
            fail();
        } catch (AppException e) {
            assertEquals(AppException.TYPE_APP_OPERATE, e.getType());
            assertEquals(4009, e.getCode());
        }
    }

    @Test
    public void brokenJsonIsAJsonError() {
        try {
            new ModelPageParser().parse("{\"StateCode\":1,\"Data\":[");
            fail();
        } catch (AppException e) {
            assertEquals(AppException.TYPE_JSON, e.getType());
        }
    }

    @Test
    public void replyWithoutDataGivesNoPageAndDataGivesTotal() throws AppException {
        assertNull(new ModelPageParser().parse("{\"StateCode\":1,\"Total\":3}").getResult());
        PagedModel<AppItem> page = (PagedModel<AppItem>) new ModelPageParser()
                .parse("{\"StateCode\":1,\"Total\":7,\"Data\":[{\"SoftId\":5,\"SoftName\":\"A\",\"PackageName\":\"p.a\"}]}")
                .getResult();
        assertEquals(7, page.getTotalCount());
        assertEquals("p.a", page.getList().get(0).getAppInfo().getPackageName());
    }
}
