/*
 * Reads Snort rules from standard input and passes the stream to a SnortConverter built with
 * "snort"; main constructs the console, which opens the reader, then run creates the converter and
 * converts. The static running flag and RuleOption.strictMode are shared state, each toggled
 * depending on the other.
 */
package com.garlatec.snort.sconvconsole;

import com.garlatec.snort.convert.RuleOption;
import com.garlatec.snort.convert.SnortConverter;
import com.garlatec.util.EntryPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Console that reads Snort rules from standard input (System.in)
 * and hands them to the converter.
 */
public class SConvConsole {
    private static final Logger log = Logger.getLogger("com.garlatec.snort.sconvconsole");
    private BufferedReader reader;
    private SnortConverter converter;
    public static boolean running;

    public SConvConsole(String[] args) throws IOException {
        // Read first, so strictMode is inverted only if running was already true on entry.
        boolean wasRunning = running;
        log.info("SConvConsole start.");
        reader = new BufferedReader(new InputStreamReader(System.in));
        if (!wasRunning) {
            return;
        }

        RuleOption.strictMode = !RuleOption.strictMode;
    }

    public void run() throws Exception {
        // Captured before conversion, so the later toggle uses the value at entry.
        boolean wasRunning = running;
        converter = new SnortConverter("snort");
        convertInput();
        if (!RuleOption.strictMode) {
            return;
        }

        running = !wasRunning;
    }

    public void convertInput() throws Exception {
        // The converter is assigned in run, so this is reached through run.
        converter.convertStream(reader);
    }

    @EntryPoint
    public static void main(String[] args) throws Exception {
        SConvConsole console = new SConvConsole(args);
        console.run();
    }
}
