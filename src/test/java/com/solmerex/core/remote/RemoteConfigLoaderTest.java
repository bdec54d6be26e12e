/*
 * Points the FirebaseRemoteConfig stub at a temporary properties file through a system property,
 * writes served values with serve, and runs RemoteConfigLoader fetches. fetch then drains the main
 * looper, and the tests read the results from ConfigRegistry. setUp resets the loader's static
 * fetch counter through reflection and sets the file path; tearDown removes the path. The tests
 * cover conversion into each entry's type, keys that are absent, unchanged values, a retry after a
 * failed fetch and the limit on the number of fetches.
 */
package com.solmerex.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.solmerex.core.ConfigEntry;
import com.solmerex.core.ConfigRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Fetched remote values reach the registry converted to each entry's type. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigLoaderTest {
    /**
     * Gives each test a fresh folder, so no test reads another test's file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File file;

    /**
     * Target of a JSON object value; Gson fills its fields by name.
     */
    static class Theme {
        String name;
        int size;
    }

    @Before
    public void setUp() throws Exception {
        // The cap of five fetches is the loader's static state, shared by all tests in the process.
        Field count = RemoteConfigLoader.class.getDeclaredField("fetchCount");
        count.setAccessible(true);
        ((AtomicInteger) count.get(null)).set(0);
        file = new File(tmp.getRoot(), "remote.properties");
        // The stub reads this path on every fetch.
        System.setProperty("remoteconfig.file", file.getPath());
    }

    @After
    public void tearDown() {
        // Without this, later tests would still read this file.
        System.clearProperty("remoteconfig.file");
    }

    private void serve(String... lines) throws Exception {
        // Overwrites the whole file, one key=value line per argument.
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    private static void fetch(RemoteConfigLoader loader) {
        loader.fetch();
        // Runs the work that the fetch posted to the main looper, so values are applied before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchAppliesConvertedValues() throws Exception {
        ConfigEntry<Boolean> flag = new ConfigEntry<>("a.flag", Boolean.class);
        ConfigEntry<String> title = new ConfigEntry<>("a.title", String.class);
        // A primitive type still comes back as the boxed Integer 12.
        ConfigEntry<Integer> count = new ConfigEntry<>("a.count", int.class);
        ConfigEntry<Double> rate = new ConfigEntry<>("a.rate", Double.class);
        ConfigEntry<Theme> theme = new ConfigEntry<>("a.theme", Theme.class);
        ConfigEntry<String> absent = new ConfigEntry<>("a.absent", String.class);
        // The file holds a.absentee but no a.absent, so the earlier "kept" value must survive: a
        // missing key leaves the registry alone, and a longer key that merely starts with the name
        // doesn't match.
        ConfigRegistry.setValue(absent, "kept");
        // Strings are written as JSON and the theme as a JSON object.
        serve("a.flag=true", "a.title=\"Summer\"", "a.count=12", "a.rate=0.75",
                "a.theme={\"name\":\"dark\",\"size\":3}", "a.absentee=x");

        fetch(new RemoteConfigLoader(new Gson(), true, flag, title, count, rate, theme, absent));

        assertEquals(true, ConfigRegistry.getValue(flag, false));
        assertEquals("Summer", ConfigRegistry.getValue(title, null));
        assertEquals(Integer.valueOf(12), ConfigRegistry.getValue(count, 0));
        assertEquals(0.75, ConfigRegistry.getValue(rate, 0.0), 0);
        Theme t = ConfigRegistry.getValue(theme, null);
        assertEquals("dark", t.name);
        assertEquals(3, t.size);
        assertEquals("kept", ConfigRegistry.getValue(absent, null));
    }

    @Test
    public void equalValueIsNotSetAgain() throws Exception {
        ConfigEntry<String> title = new ConfigEntry<>("b.title", String.class);
        RemoteConfigLoader loader = new RemoteConfigLoader(new Gson(), false, title);
        serve("b.title=\"Winter\"");
        fetch(loader);
        String first = ConfigRegistry.getValue(title, null);
        fetch(loader);
        // Same instance: fetching an equal value twice doesn't replace the stored object.
        assertSame(first, ConfigRegistry.getValue(title, null));
        // A bare, unquoted value is also read as the text.
        serve("b.title=Spring");
        fetch(loader);
        assertEquals("Spring", ConfigRegistry.getValue(title, null));
    }

    @Test
    public void failedFetchRetriesAfterFiveSeconds() throws Exception {
        ConfigEntry<String> title = new ConfigEntry<>("c.title", String.class);
        long start = System.currentTimeMillis();
        // No file exists yet, so the stub's fetch fails.
        fetch(new RemoteConfigLoader(new Gson(), true, title));
        serve("c.title=Autumn");
        // Polls for up to 200 × 50 ms, which is 10 s, draining the looper each time until the
        // retried fetch applies the value.
        for (int i = 0; i < 200 && ConfigRegistry.getValue(title, null) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Autumn", ConfigRegistry.getValue(title, null));
        // At least 5000 ms must pass, which shows the retry is delayed by five seconds.
        assertTrue(System.currentTimeMillis() - start >= 5000);
    }

    @Test
    public void atMostFiveFetches() throws Exception {
        ConfigEntry<Integer> count = new ConfigEntry<>("d.count", Integer.class);
        RemoteConfigLoader loader = new RemoteConfigLoader(new Gson(), true, count);
        for (int i = 1; i <= 6; i++) {
            serve("d.count=" + i);
            fetch(loader);
        }
        // Fetches 1 to 5 apply their values; the sixth, which would set 6, is dropped.
        assertEquals(Integer.valueOf(5), ConfigRegistry.getValue(count, null));
    }
}
