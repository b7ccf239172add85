package com.evralio.uniplugin.example;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the steps file given by -Dsteps against the plugin, with the backend stand-in
 * serving -Ddata, and prints one JSON line per callback, event, toast, intent, read and markers
 * step. Run: mvn -q test -Dtest=Example -Dsteps=examples/demo.json
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    @Test
    public void run() throws Exception {
        UniHost host = new UniHost(System.getProperty("data", "stubs/backend/data.json"));
        try {
            String steps = new String(Files.readAllBytes(Paths.get(System.getProperty("steps", "examples/demo.json"))), StandardCharsets.UTF_8);
            host.run(JSON.parseArray(steps));
        } finally {
            host.close();
        }
    }
}
