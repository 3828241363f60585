package com.melvilor.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alpha.surpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebHttpActivityTest {

    @Test
    public void theAdvertPageOpensInTheViewer() {
        // as the splash advert and the shop menu items start it
        Intent intent = new Intent().putExtra("HttpUrl", "https://127.0.0.1/offer?id=7");
        WebHttpActivity activity = Robolectric.buildActivity(WebHttpActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView_Http);
        assertEquals("https://127.0.0.1/offer?id=7", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void anAddressWithoutSchemeOpensOverHttp() {
        Intent intent = new Intent().putExtra("HttpUrl", "127.0.0.1/offer?id=7");
        WebHttpActivity activity = Robolectric.buildActivity(WebHttpActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView_Http);
        assertEquals("http://127.0.0.1/offer?id=7", shadowOf(webView).getLastLoadedUrl());
    }
}
