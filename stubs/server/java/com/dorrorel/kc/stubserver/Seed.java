package com.dorrorel.kc.stubserver;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the local stand-in of the app's web API (test code, never shipped in the app).
 * The data behind the API. Each part has its own seed file, {@code stubs/server/seed/<part>.json}
 * (core, carport, products, community, account), read once into memory; handlers read and change
 * that copy (registrations, comments, favourites, posts...), so changes last while the server
 * runs and the files stay as they are.
 * <p>
 * The seed folder is the system property {@code kc.stubserver.seed} when set, otherwise
 * {@code stubs/server/seed} found from the working folder or from where these classes were
 * loaded, going up the parent folders.
 * <p>
 * Handlers that read and change a part synchronize on the map {@link #part} returns.
 */
public final class Seed {

    public static final String SEED_DIR_PROPERTY = "kc.stubserver.seed";
    private static final String SEED_PATH = "stubs" + File.separator + "server" + File.separator + "seed";

    private static final Map<String, Map<String, Object>> PARTS = new HashMap<String, Map<String, Object>>();
    private static File sDir;

    private Seed() {
    }

    /**
     * The live data of a part: the parsed {@code <part>.json}, or an empty object when the part
     * has no seed file.
     */
    public static synchronized Map<String, Object> part(String name) {
        Map<String, Object> data = PARTS.get(name);
        if (data == null) {
            data = Json.map(null);
            File file = new File(dir(), name + ".json");
            if (file.isFile()) {
                try {
                    data = Json.map(Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + file, e);
                }
            }
            PARTS.put(name, data);
        }
        return data;
    }

    /**
     * A data-change stamp of a part, from its {@code "stamps"} object (seconds), 0 when unknown.
     * Endpoints that tell the app whether its cache is still good answer these.
     */
    public static long stamp(String part, String key) {
        Map<String, Object> data = part(part);
        synchronized (data) {
            return Json.num(Json.map(data.get("stamps")).get(key), 0);
        }
    }

    /**
     * Marks data of a part as changed now (call after changing data whose stamp the app reads).
     */
    public static void touch(String part, String key) {
        Map<String, Object> data = part(part);
        synchronized (data) {
            Map<String, Object> stamps = Json.map(data.get("stamps"));
            long now = System.currentTimeMillis() / 1000;
            long old = Json.num(stamps.get(key), 0);
            stamps.put(key, Math.max(now, old + 1));
            data.put("stamps", stamps);
        }
    }

    /**
     * Next free numeric id among the {@code idKey} values of the objects in {@code data[listKey]}.
     */
    public static long nextId(Map<String, Object> data, String listKey, String idKey) {
        long max = 0;
        for (Map<String, Object> item : Json.maps(data.get(listKey))) {
            max = Math.max(max, Json.num(item.get(idKey), 0));
        }
        return max + 1;
    }

    /**
     * The seed folder.
     */
    public static synchronized File dir() {
        if (sDir == null) {
            String property = System.getProperty(SEED_DIR_PROPERTY);
            if (property != null && !property.isEmpty()) {
                sDir = new File(property);
            } else {
                sDir = find(new File(System.getProperty("user.dir")).getAbsoluteFile());
                if (sDir == null) {
                    sDir = find(codeLocation());
                }
                if (sDir == null) {
                    sDir = new File(SEED_PATH);
                }
            }
        }
        return sDir;
    }

    private static File find(File from) {
        for (File dir = from; dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, SEED_PATH);
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        return null;
    }

    private static File codeLocation() {
        try {
            return new File(Seed.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException | RuntimeException e) {
            return null;
        }
    }
}
