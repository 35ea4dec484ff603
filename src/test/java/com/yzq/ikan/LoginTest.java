/*
 * Signs in through the login button against the test server and checks what follows. A first
 * sign-in stores the session in the "Settings" preferences and opens setup. A later one, with the
 * init state already true, opens home. A failing token exchange is retried and ends in visitor
 * mode. The failure test points the ikan.weibo.api system property at a local server that answers
 * every request with 500, and puts the property back afterwards.
 */
package com.yzq.ikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;
import com.yzq.ikan.fragment.HomeFragment;
import com.yzq.ikan.fragment.LoginFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Sign in through the Weibo stand-in, the first-run dialog or home, and the failure path. */
public class LoginTest extends AppTestCase {

    private SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE.
        return app().getSharedPreferences("Settings", 0);
    }

    @Test
    public void firstSignInStoresSessionFetchesProfileAndOpensSetup() {
        launch();
        click(R.id.login_login);
        waitForFragment("init_dialog");
        // The profile is stored after the dialog appears, so the wait is on username being set.
        waitFor("the Weibo profile", () -> settings().getString("username", null) != null);

        String token = settings().getString("access_token", null);
        assertEquals(sServer.demoUid(), settings().getString("uid", null));
        // expire_time must be a future moment in epoch milliseconds.
        assertTrue(settings().getLong("expire_time", 0) > System.currentTimeMillis());
        assertEquals("爱看演示用户", settings().getString("username", null));
        // The token stored on the device must also reach the server's callback for the demo uid,
        // which happens after sign-in returns.
        waitFor("callbacknew", () -> token.equals(sServer.callbackToken(sServer.demoUid())));
    }

    @Test
    public void laterSignInOpensHome() {
        // commit() writes synchronously, so the flag is in place before launch reads it.
        app().getSharedPreferences("init", 0).edit().putBoolean("state", true).commit();
        launch();
        click(R.id.login_login);
        waitFor("home", () -> shownFragment() instanceof HomeFragment);
        assertNull(mActivity.getFragmentManager().findFragmentByTag("init_dialog"));
        assertEquals(sServer.demoUid(), settings().getString("uid", null));
    }

    /** Each tap tries the exchange twice; the third failed tap lets the user in as a visitor. */
    @Test
    public void failingTokenExchangeRetriesThenEntersAsVisitor() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Port 0 lets the system pick a free port; backlog 0 uses the default.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            tries.incrementAndGet();
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        String weibo = System.getProperty("ikan.weibo.api");
        try {
            launch();
            // Switched after launch, so only the token exchanges started by the taps reach the
            // failing server.
            System.setProperty("ikan.weibo.api", "http://127.0.0.1:" + failing.getAddress().getPort());
            String[] toasts = {"登录失败，请重新尝试", "登录失败，请确保网络环境良好后重新尝试"};
            for (int i = 0; i < 2; i++) {
                click(R.id.login_login);
                String toast = toasts[i];
                waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
                // Each tap makes two attempts, so the count is 2 after the first tap and 4 after
                // the second.
                assertEquals(2 * (i + 1), tries.get());
                assertTrue(shownFragment() instanceof LoginFragment);
            }
            click(R.id.login_login);
            waitFor("home as a visitor", () -> shownFragment() instanceof HomeFragment);
            // The third tap brings the total to 6 and enters home with no uid stored and no setup
            // dialog.
            assertEquals(6, tries.get());
            assertEquals("登录失败，以游客身份进入应用", ShadowToast.getTextOfLatestToast());
            assertNull(settings().getString("uid", null));
            assertNull(mActivity.getFragmentManager().findFragmentByTag("init_dialog"));
        } finally {
            System.setProperty("ikan.weibo.api", weibo);
            // stop(0) closes the server at once without waiting for open exchanges.
            failing.stop(0);
        }
    }
}
