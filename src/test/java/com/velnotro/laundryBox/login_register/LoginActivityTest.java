/*
 * Tests the sign-in and registration screens against the web stub. Signing in from MainActivity's
 * sign-in row must finish the login screen with a result, set the session flag and store the user
 * row locally. Input errors appear one field at a time, mobile first and then password, and a
 * wrong password brings a toast and leaves the screen open. Registering from the login link
 * refuses a three-digit password, accepts four digits, then starts MainActivity with a stored
 * session.
 */
package com.velnotro.laundryBox.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.textfield.TextInputLayout;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends LaundryTestBase {

    @Test
    public void theSignInRowSignsTheUserIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.linear_sign_in);
        final LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.mobile_no, MOBILE);
        type(login, R.id.password, PASSWORD);
        tap(login, R.id.login_button);
        // Login finishes only on success, so the wait ends once the server accepted the
        // credentials.
        idleUntil(login::isFinishing);

        // The caller gets a result intent whose "loginSuccess" extra holds the same word.
        assertEquals("loginSuccess", shadowOf(login).getResultIntent().getStringExtra("loginSuccess"));
        assertTrue(new SessionManager(login).isLoggedIn());
        HashMap<String, String> user = new SQLiteDatabaseHandler(login).getUserDetails();
        // The stored user row keys the id, mobile and name as userId, mobile and name.
        assertEquals("1", user.get("userId"));
        assertEquals(MOBILE, user.get("mobile"));
        assertEquals("Salim Al Harthy", user.get("name"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty only the mobile error is checked; the password error is checked
        // once mobile is filled.
        tap(login, R.id.login_button);
        assertEquals(login.getString(R.string.enter_mobile_no),
                ((TextInputLayout) login.findViewById(R.id.inputLayoutMobile)).getError());

        type(login, R.id.mobile_no, MOBILE);
        tap(login, R.id.login_button);
        assertEquals(login.getString(R.string.enter_password),
                ((TextInputLayout) login.findViewById(R.id.inputLayoutPassword)).getError());

        type(login, R.id.password, "wrong");
        tap(login, R.id.login_button);
        // The refusal arrives as a toast after the request completes; the screen must stay open
        // and no session may be stored.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    @Test
    public void registerSignsTheNewUserInAndOpensMainActivity() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.link_register);
        final RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.full_name, "Aisha Al Balushi");
        type(register, R.id.mobile_no, "99887766");
        // "123" is refused with the length message while "1234" below is accepted, so three digits
        // fall outside the allowed range and four fall inside.
        type(register, R.id.password, "123");
        tap(register, R.id.register_button);
        assertEquals(register.getString(R.string.password_beetween_digit),
                ((TextInputLayout) register.findViewById(R.id.inputLayoutPassword)).getError());

        type(register, R.id.password, "1234");
        tap(register, R.id.register_button);
        idleUntil(register::isFinishing);

        // Registration starts MainActivity directly and stores the session, rather than returning
        // a result as sign-in does.
        next(register, MainActivity.class);
        assertTrue(new SessionManager(register).isLoggedIn());
        HashMap<String, String> user = new SQLiteDatabaseHandler(register).getUserDetails();
        assertEquals("Aisha Al Balushi", user.get("name"));
        assertEquals("99887766", user.get("mobile"));
    }
}
