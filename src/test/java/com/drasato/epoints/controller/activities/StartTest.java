package com.drasato.epoints.controller.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.drasato.epoints.AppTest;
import com.drasato.epoints.controller.managers.DataManager;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void splashLoadsServerDataAndOpensMainWithLogin() {
        MainActivity main = startApp();
        DataManager data = DataManager.getInstance();
        assertEquals(2, data.getCategories().size());
        assertEquals(3, data.getMerchants().size());
        assertEquals(2, data.getDeals().size());
        assertFalse(data.getContentHtml().isEmpty());
        assertNotNull(main.menuFragment);
        LoginActivity login = follow(main, LoginActivity.class);
        assertNotNull(login.findViewById(com.epoints.ae.fivestar.R.id.login_login));
    }

    @Test
    public void loginFillsTheSession() {
        MainActivity main = startAppLoggedIn();
        assertEquals("Layla", DataManager.getInstance().getProfile().getFirstName());
        assertEquals(2, DataManager.getInstance().getCardholderTypes().size());
        assertNotNull(main);
    }
}
