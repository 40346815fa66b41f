/*
 * The tests run under Robolectric. Each one installs fake packages into the application's shadow
 * package manager, builds an l1 with query and calls a on it. It then checks either the order and
 * fields of the returned JSON records or the exact message of the thrown RuntimeException.
 */
package com.startapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class l1Test {
    private final Application app = RuntimeEnvironment.getApplication();

    private static l1 query(String service, String method) {
        return new l1(service, method, new String[]{"flags"}, new Class[]{int.class}, new Object[]{0},
                new String[]{"packageName", "longVersionCode"});
    }

    private void install(String packageName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        // Registering the package through the shadow is what makes it visible to later package
        // manager queries in the same test.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void sortsTheRecordsOfAContextGetterAndKeepsTheTop() throws JSONException {
        install("org.example.a", 10);
        // By name, b lies between a and c, so the expected order c, a, b shows that version
        // outranks name.
        install("org.example.b", 9);
        install("org.example.c", 10);
        // By version reversed (as numbers: 10 before 9), ties by package name reversed; this app
        // itself, at version 0, is cut by top.
        JSONArray records = query("packageManager", "getInstalledPackages").a(app, new int[]{-2, -1}, 3);
        assertEquals(3, records.length());
        assertEquals("org.example.c", records.getJSONObject(0).getString("packageName"));
        assertEquals(10, records.getJSONObject(0).getLong("longVersionCode"));
        assertEquals("org.example.a", records.getJSONObject(1).getString("packageName"));
        assertEquals("org.example.b", records.getJSONObject(2).getString("packageName"));
    }

    /**
     * fail() throws an AssertionError, which is an Error rather than a RuntimeException. The catch
     * therefore cannot swallow it, and a query that returns normally still fails the test.
     */
    private void assertFailsWith(String message, l1 query) {
        try {
            query.a(app, null, null);
            fail();
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void anUnknownServiceOrMethodFails() {
        assertFailsWith("1", query("noSuchService", "getInstalledPackages"));
        assertFailsWith("3", query("packageManager", "noSuchMethod"));
    }
}
