/*
 * Starts the real application against the server replacement and checks that it booted: the
 * application class, the crypto key length and the global context. It then opens the home activity
 * and clicks through its three tabs, expecting each click to show that tab's fragment and hide the
 * previous one.
 */
package com.caldanix.luca;

import android.view.View;
import android.widget.TextView;

import com.ixletro.engine.JoyApplication;
import com.ixletro.engine.util.crypto.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsOnHomeWithThreeTabsThatSwitchFragments() throws Exception {
        TestServer.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof LucApplication);
        // Sixteen characters, the length of a 128-bit AES key when each character is one byte.
        assertEquals(16, CryptoUtils.keyText.length());
        assertTrue(JoyApplication.getAppContext() != null);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("看看", ((TextView) home.findViewById(R.id.tab_look)).getText().toString());
        assertEquals("问问", ((TextView) home.findViewById(R.id.tab_ask)).getText().toString());
        assertEquals("我的", ((TextView) home.findViewById(R.id.tab_mine)).getText().toString());
        // Fragments are looked up by their tags; on opening, the look tab's fragment is the one
        // shown.
        View look = home.getSupportFragmentManager().findFragmentByTag("look").getView();
        assertTrue(look.isShown());

        home.findViewById(R.id.tab_ask).performClick();
        // The looper runs for 100 ms so that the fragment transaction and any replies it triggers
        // are applied before visibility is checked.
        TestServer.settle(100);
        View ask = home.getSupportFragmentManager().findFragmentByTag("ask").getView();
        assertTrue(ask.isShown());
        assertFalse(look.isShown());

        home.findViewById(R.id.tab_mine).performClick();
        TestServer.settle(100);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("mine").getView().isShown());
        assertFalse(ask.isShown());
    }
}
