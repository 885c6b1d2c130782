/*
 * Runs the app interactively from the command line. main() records whether --deny was given as a
 * system property and runs this class's single test through JUnit, exiting with 0 on success and 1
 * on failure. The test launches an AppHost, prints its screen, then reads standard input line by
 * line. Blank lines and lines starting with # are skipped; each other line is echoed and
 * dispatched by play(), either to a named host action or, by default, as a page call.
 */
package com.mimelor.webapp.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start command: boots the app under Robolectric as Android would, prints the screen, then plays the page's
 * script from standard input, one line a step (see README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // a property, not a field: the test runs in Robolectric's own class loader
        System.setProperty("start.deny", String.valueOf(args.length > 0 && args[0].equals("--deny")));
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            // Each failure's full stack trace goes to standard error, so standard output holds
            // only the session.
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The host's first argument is true unless --deny was given.
        AppHost host = new AppHost(!Boolean.getBoolean("start.deny"), System.out).launch();
        host.printScreen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                play(host, line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    private static void play(AppHost host, String line) throws Exception {
        // The limit of three keeps everything after the second word in words[2], spaces included.
        // For example, start Foo {"a": 1} gives ["start", "Foo", "{\"a\": 1}"]. A command missing
        // a required word throws ArrayIndexOutOfBoundsException, which run() reports.
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "back":
                host.back();
                break;
            case "home":
                host.home();
                break;
            case "screen":
                host.printScreen();
                break;
            case "start":
                host.start(words[1], words.length > 2 ? words[2] : null);
                break;
            case "broadcast":
                host.broadcast(words[1], words.length > 2 ? words[2] : null);
                break;
            case "notification":
                host.tapNotification(Integer.parseInt(words[1]));
                break;
            case "tap":
                // Everything after "tap " is the target, so labels that contain spaces pass
                // intact.
                host.tap(line.substring(4).trim());
                break;
            case "swipe":
                host.swipe(words[1]);
                break;
            case "hold":
                // The last word is the duration and the text between "hold " and it is the target.
                // For example, hold Save file 800 gives "Save file" and 800.
                int last = line.lastIndexOf(' ');
                host.hold(line.substring(5, last).trim(), Long.parseLong(line.substring(last + 1)));
                break;
            case "answer":
                host.answer(line.substring(7).trim());
                break;
            case "location":
                host.location(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                break;
            case "input":
                // With no word after input, the empty string is passed.
                host.fileInput(words.length > 1 ? words[1] : "");
                break;
            case "cancel":
                host.cancel();
                break;
            case "crash":
                host.crash();
                break;
            case "pull":
                host.pull();
                break;
            case "fullscreen":
                host.fullscreen();
                break;
            default:
                // Any other line is passed whole as a page call, for example showToast('hi').
                host.call(line);
        }
    }
}
