/*
 * Covers the SMS-code login screen, opened from the password screen's SMS link: requesting a code,
 * logging in with it and a location fix, and each refusal on the way. The successful path needs
 * its steps in order: request the code, read it with awaitCode, enter it, tick the agreement,
 * grant location, click login, and only then deliver a simulated GPS fix. Each refusal must leave
 * AccountManager without an account and keep the screen open.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.mine.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.AccountManager;
import server.StubServer;

/** J4 login with phone and SMS code, reached from the password login screen's tvSmsLogin. */
@RunWith(RobolectricTestRunner.class)
public class LoginSmsTest extends AccountJobBase {
    private MasterLoginSmsPageActivity sms;

    @Before
    public void setUp() {
        // The password screen finishes when it moves to SMS login; follow launches the activity it
        // started.
        MasterLoginPwdPageActivity login = openLogin();
        login.tvSmsLogin.performClick();
        assertTrue(login.isFinishing());
        sms = follow(login, MasterLoginSmsPageActivity.class);
    }

    @Test
    public void smsCodeLogsIn() {
        MineFragment mine = mine();
        sms.telInput.setText("13800000001");
        sms.verifyButton.performClick();
        // awaitCode returns the code the stub server sent to this number.
        String code = awaitCode(sms.verifyButton, "13800000001");
        // The verify button stays disabled after a code is sent.
        assertFalse(sms.verifyButton.isEnabled());
        sms.codeInput.setText(code);
        sms.confirmCheckBox.setChecked(true);
        // with location allowed, the login waits for a fix and sends it along
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is simulated only after the click, so the login is already waiting for it.
        sms.loginButton.performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        TestSupport.await("login", sms::isFinishing);
        assertEquals("m1", AccountManager.accountModel.getId());
        // m1's server record gets the fix's latitude, stored as the string 31.23.
        assertEquals("31.23", StubServer.state().getJSONArray("accounts").getJSONObject(0).getJSONObject("position").getString("lat"));
        assertEquals("m1", session(savedToken()));
        TestSupport.await("Mine tab", () -> "张师傅".equals(mine.nickText.getText().toString()));
    }

    @Test
    public void smsLoginChecks() {
        // The checks come in order: phone for a code request, then phone, code and agreement for
        // login.
        sms.verifyButton.performClick();
        assertEquals(app.getString(R.string.please_enter_mobile), alert());
        sms.loginButton.performClick();
        assertEquals(app.getString(R.string.tel_not_null), alert());
        sms.telInput.setText("13800000001");
        sms.loginButton.performClick();
        assertEquals(app.getString(R.string.code_not_null), alert());
        sms.codeInput.setText("000000");
        sms.loginButton.performClick();
        assertEquals(app.getString(R.string.please_read), alert());
        sms.confirmCheckBox.setChecked(true);
        sms.loginButton.performClick();
        // A code the server did not issue is refused with the server's message.
        TestSupport.await("server answer", () -> "验证码错误或已过期".equals(alert()));
        sms.telInput.setText("13811112222");
        sms.verifyButton.performClick();
        // An unregistered number is refused, and the stub records no code for it.
        TestSupport.await("server answer", () -> "该手机号未注册".equals(alert()));
        assertNull(StubServer.lastSmsCode("13811112222"));
        assertNull(AccountManager.accountModel);
        assertFalse(sms.isFinishing());
    }
}
