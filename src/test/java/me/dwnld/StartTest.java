package me.dwnld;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The app starts from its launcher and shows the login screen. */
public class StartTest extends JobTestBase {

    @Test
    public void launcherShowsLoginScreen() {
        launch();
        assertTrue(shows(root().findViewById(R.id.bt_sign_in)));
        assertTrue(shows(root().findViewById(R.id.bt_request_invite)));
        assertTrue(shows(root().findViewById(R.id.tv_enter_demo)));
    }
}
