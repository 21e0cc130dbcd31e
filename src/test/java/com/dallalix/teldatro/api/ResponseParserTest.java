/*
 * Checks that ResponseParser's singleton turns raw JSON answer strings into ApiResponse objects.
 * Login answers with different result strings get distinct status codes and carry either the user
 * or an error message. List answers carry the server's total alongside the page's items, and
 * NO_DATA reads as an empty list rather than a failure.
 */
package com.dallalix.teldatro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The answers the screens rest on, read back under the names the screens use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class ResponseParserTest {

    private final ResponseParser parser = ResponseParser.getInstance();

    @Test
    public void loginAnswers() {
        // The user object sits two levels deep, under data.data.
        ApiResponse<User> ok = parser.parseUserEntity("{\"result\":\"ok\",\"data\":{\"data\":{\"id\":7,\"token\":\"t\",\"userName\":\"alice\"}}}");
        assertEquals(24577, ok.getStatusCode());
        assertEquals("alice", ok.getResponseEntity().getData().getUserName());

        ApiResponse<User> failed = parser.parseUserEntity("{\"result\":\"LOGIN_FAILED\"}");
        assertEquals(24578, failed.getStatusCode());
        // The failure message is the app's string resource, not text taken from the answer.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_failed_username_password_error),
                failed.getResponseEntity().getMessage());

        // INVALID_TOKEN comes back as the error message unchanged.
        assertEquals("INVALID_TOKEN", parser.parseUserEntity("{\"result\":\"INVALID_TOKEN\"}").getResponseEntity().getErrorMessage());

        // Answers still awaiting approval, or not approved, keep their own codes yet still carry
        // the user's id.
        ApiResponse<User> audit = parser.parseUserEntity("{\"result\":\"USER_UNCHECK\",\"data\":{\"data\":{\"id\":8}}}");
        assertEquals(24582, audit.getStatusCode());
        assertEquals(8, audit.getResponseEntity().getData().getId());
        assertEquals(24583, parser.parseUserEntity("{\"result\":\"USER_UNPASS\",\"data\":{\"data\":{\"id\":8}}}").getStatusCode());
    }

    @Test
    public void listWithItsTotal() {
        ApiResponse<Device> page = parser.parseDeviceList("{\"result\":\"ok\",\"data\":{\"total\":5,\"data\":[{\"id\":1},{\"id\":2}]}}");
        assertEquals(24577, page.getCode());
        // The total of 5 comes from the answer's total field, not from the two items on the page.
        assertEquals(5, page.getResponseEntity().getTotalCount());
        assertEquals(2, page.getResponseEntity().getList().size());

        ApiResponse<Device> none = parser.parseDeviceList("{\"result\":\"NO_DATA\"}");
        // NO_DATA gets the same code as a normal list answer, with an empty list.
        assertEquals(24577, none.getStatusCode());
        assertTrue(none.getResponseEntity().getDataList().isEmpty());
    }
}
