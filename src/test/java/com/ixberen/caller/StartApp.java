/*
 * Launches the app through the shared test base and prints the action bar title with the class
 * name of the fragment on show, asserting nothing.
 */
package com.ixberen.caller;

import org.junit.Test;

/**
 * Starts the app: the stand-in server and MainActivity under Robolectric, then prints the screen it
 * reached. Run it with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends CallerTestBase {

    @Test
    public void start() {
        MainActivity activity = launch();
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle()
                + " (" + shown(activity).getClass().getSimpleName() + ")");
    }
}
