/*
 * Robolectric tests of PrivacyActivity's camera and file upload paths through the WebView's chrome
 * client. Each test starts a fresh activity and calls onPermissionRequest or onShowFileChooser
 * directly. It then reads the permission requests and the activities started for a result from the
 * shadow activity. Each answer to the page is appended to answers, so the list's size shows how
 * often the page was answered. Permission results are fed in through onRequestPermissionsResult;
 * the expected request codes are 100 for the page's camera request and the capture chooser, and
 * 101 for the plain chooser.
 */
package com.daldafen.baron.rgjbgt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CameraUploadTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private PrivacyActivity activity;
    private ShadowActivity shadow;
    private WebView webView;
    private WebChromeClient chrome;
    /**
     * One entry per call of the page's file callback; a null entry is a cancel.
     */
    private final ArrayList<Uri[]> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        shadow = shadowOf(activity);
        webView = activity.getWebView();
        chrome = shadowOf(webView).getWebChromeClient();
        // FileProvider keeps its roots in a static cache, which outlives each test's files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map) roots.get(null)).clear();
    }

    /** The next activity started for a result, past the permission prompts. */
    private Intent nextLaunch() {
        // Permission prompts are also recorded as activities started for a result, with
        // ACTION_REQUEST_PERMISSIONS, so they are skipped to reach the real launch. Null means
        // nothing else was started.
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        return null;
    }

    private void grantCamera() {
        // Granting on the application makes later permission checks by the activity succeed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private boolean showChooser(boolean capture) {
        // answers::add stands in as the page's ValueCallback. The chooser opens a single image
        // file, and capture decides whether the camera is asked for directly.
        return chrome.onShowFileChooser(webView, answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    private void assertAsked(int requestCode) {
        // Checks that the latest permission request used the given code and asked for the camera
        // alone.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        assertArrayEquals(CAMERA, asked.requestedPermissions);
    }

    @Test
    public void pageGetsTheCameraOnlyWithPermission() {
        ArrayList<String[]> granted = new ArrayList<>();
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://privacy.example"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted.add(resources); }
            public void deny() { }
        };
        // Without the camera permission, the page's request is not granted; instead, the camera
        // permission is requested with code 100.
        chrome.onPermissionRequest(request);
        assertTrue(granted.isEmpty());
        assertAsked(100);

        grantCamera();
        // Once the permission is held, the same request is granted for video capture alone.
        chrome.onPermissionRequest(request);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted.get(0));
    }

    @Test
    public void captureAnswersWithThePhoto() {
        grantCamera();
        assertTrue(showChooser(true));
        Intent camera = nextLaunch();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write into a content URI under the app's FileProvider authority,
        // so it needs no storage permission of its own.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.daldafen.baron.rgjbgt.provider", photo.getScheme() + "://" + photo.getAuthority());

        // The camera returns no data, so ResultCallback falls back to the photo URI it kept, and
        // that URI becomes the page's answer.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, answers.get(0));
    }

    @Test
    public void chooserAnswersWithThePickOrNull() {
        grantCamera();
        assertTrue(showChooser(false));
        Intent chooser = nextLaunch();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        // The camera capture intent is offered inside the chooser next to the file picker.
        Intent initial = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, initial.getAction());

        Uri picked = Uri.parse("content://media/external/images/1");
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The second result finds the page's callback already cleared, so answers keeps one entry.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        showChooser(false);
        chooser = nextLaunch();
        // A cancel answers the new request with null.
        shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
    }

    @Test
    public void deniedCameraAnswersNull() {
        assertTrue(showChooser(false));
        assertAsked(101);
        // A result for an unknown code such as 7 is ignored and does not answer the page.
        activity.onRequestPermissionsResult(7, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(answers.isEmpty());
        // Denial for code 101 answers the page with null and starts nothing.
        activity.onRequestPermissionsResult(101, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertNull(nextLaunch());
    }

    @Test
    public void grantedCameraGoesOnToTheCamera() {
        assertTrue(showChooser(true));
        assertAsked(100);
        // A result under any code other than 100, here 7, launches nothing.
        activity.onRequestPermissionsResult(7, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(nextLaunch());
        grantCamera();
        // Once the permission is held and the result for 100 arrives, the camera is launched. The
        // page stays unanswered until the camera returns.
        activity.onRequestPermissionsResult(100, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextLaunch().getAction());
        assertTrue(answers.isEmpty());
    }
}
