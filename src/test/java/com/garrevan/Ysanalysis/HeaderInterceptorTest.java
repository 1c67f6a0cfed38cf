/*
 * Checks the headers the shared Retrofit client adds to every call, read back from the test
 * backend's last recorded request. Before login the token header goes out empty and the account
 * call fails. After a new user logs in, the same call succeeds and carries that user's token and
 * id, plus the device, version and area headers.
 */
package com.garrevan.Ysanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.response.Account;
import com.garrevan.Ysanalysis.data.network.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HeaderInterceptorTest {

    @Test
    public void requestsCarryTheLoginAndDeviceHeaders() throws Exception {
        BackendServer backend = TestSupport.backend();
        BaseResponse<Account> anonymous = RetrofitClient.getApiService().getAccount().execute().body();
        assertFalse(anonymous.isSuccess());
        assertEquals("", backend.lastRequest().header("Access-Token"));

        Accounts.UserRecord user = TestSupport.loginNewUser("13800000001");
        BaseResponse<Account> account = RetrofitClient.getApiService().getAccount().execute().body();

        assertTrue(account.isSuccess());
        assertEquals("0", account.getData().getStatus());
        BackendServer.Request sent = backend.lastRequest();
        assertEquals(user.token, sent.header("Access-Token"));
        assertEquals(String.valueOf(user.id), sent.header("User-Id"));
        // Only the device code's length, 32 characters, is checked, so any generated code passes.
        assertEquals(32, sent.header("DeviceCode").length());
        assertEquals("1.0.0", sent.header("VersionCode"));
        assertEquals("CN", sent.header("Area"));
    }
}
