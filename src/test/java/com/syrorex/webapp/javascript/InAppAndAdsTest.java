/*
 * Robolectric tests of the web bridge's in-app purchase and ad calls, each run against a web
 * activity opened in the @Before method. Purchase calls are checked by the JavaScript callback the
 * app evaluates in the WebView. Ad calls are checked by the ad fields left on the activity and by
 * the lines logged under the ad tag. The ad-loading tests switch SwingVariable.IS_USE_ADMOB on
 * first; adsOnlyWhenAdMobIsUsed leaves it as it is.
 */
package com.syrorex.webapp.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrorex.webapp.R;
import com.syrorex.webapp.TestSupport;
import com.syrorex.webapp.activity.BaseMainActivity;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InAppAndAdsTest extends TestSupport {

    /**
     * Tail of each expected purchase callback: a JavaScript string literal holding the escaped
     * JSON {"responseCode":3,"data":[]}, followed by the call's closing parenthesis.
     */
    private static final String UNPAID = "\"{\\\"responseCode\\\":3,\\\"data\\\":[]}\")";
    @Before
    public void openWebActivity() {
        open(webActivity("http://site.example/a").get());
    }

    /**
     * Runs one bridge call and returns the script it caused to be evaluated.
     */
    private String answer(Runnable call) throws Exception {
        // The empty script is evaluated first so that waiting for a non-empty lastJs cannot end on
        // the answer to an earlier call.
        web.webView.evaluateJavascript("", null);
        call.run();
        await(() -> !lastJs(web).isEmpty());
        return lastJs(web);
    }

    @Test
    public void purchasesAnswerUnpaidWithoutStore() throws Exception {
        // With this default module, every purchase call gets the UNPAID payload and isSubscribed
        // gets false.
        assertTrue(bridge.inAppModuleInterface instanceof InAppModuleHelper);
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('buy'," + UNPAID, answer(() -> bridge.buy("coins")));
        // buy with a purchase type still answers through the 'buy' callback.
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('buy'," + UNPAID, answer(() -> bridge.buy("pass", "non-consume")));
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('subscribe'," + UNPAID, answer(() -> bridge.subscribe("monthly")));
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isSubscribed',false)", answer(() -> bridge.isSubscribed("monthly")));
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('restorePurchases'," + UNPAID, answer(() -> bridge.restorePurchases("subs")));
    }

    /** Waits until the ad log holds the text: loads fail on background threads, then on the main looper. */
    private void awaitAdLog(String text) throws Exception {
        await(() -> {
            // Each poll moves the main looper's clock on by a minute, so posted and delayed
            // main-thread tasks run before the log is read.
            shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
            return ShadowLog.getLogsForTag(BaseMainActivity.AD_TAG).toString().contains(text);
        });
    }

    @Test
    public void adsOnlyWhenAdMobIsUsed() {
        // The flag is not set here, so these calls and the idle below must leave all three ad
        // fields null.
        bridge.showBanner();
        bridge.showInitAd();
        bridge.showRewardAd("unit-r");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(web.adView);
        assertNull(web.interstitialAd);
        assertNull(web.rewardedAd);
    }

    @Test
    public void bannerLoadsAtBottomAndCloses() throws Exception {
        SwingVariable.IS_USE_ADMOB = true;
        bridge.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getString(R.string.admobid), web.adView.getAdUnitId());
        // The banner counts as placed once it has a parent view.
        assertTrue(web.adView.getParent() != null);
        // The load is expected to fail here; the test waits for that log line before closing the
        // banner.
        awaitAdLog("banner " + web.getString(R.string.admobid) + " failed to load");

        // The parent is taken first because closeBanner sets adView to null.
        android.view.ViewGroup parent = (android.view.ViewGroup) web.adView.getParent();
        bridge.closeBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(web.adView);
        // Only one child may remain once the banner is removed.
        assertEquals(1, parent.getChildCount());
    }

    @Test
    public void interstitialAndRewardedLoadsWithUnitIdsAndCustomData() throws Exception {
        SwingVariable.IS_USE_ADMOB = true;
        bridge.showInitAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getString(R.string.interstitialadid), web.interstitialAd.getAdUnitId());
        // Rewarded calls take their unit ids as arguments, unlike the interstitial, whose id comes
        // from resources.
        bridge.showRewardAd("unit-r");
        bridge.showRewardAdWithCustomData("unit-rc", "user-7");
        bridge.showRewardInterstitial("unit-ri");
        bridge.showRewardInterstitialWithCustomData("unit-ric", "user-8");
        awaitAdLog("interstitial " + web.getString(R.string.interstitialadid) + " failed to load");
        // Without custom data, the loading line shows "custom data null".
        awaitAdLog("loading rewarded unit-r custom data null");
        awaitAdLog("loading rewarded unit-rc custom data user-7");
        awaitAdLog("loading rewarded unit-ric custom data user-8");
        // Plain showRewardInterstitial is checked through its failure line, not through a loading
        // line.
        awaitAdLog("rewarded unit-ri failed to load");
    }
}
