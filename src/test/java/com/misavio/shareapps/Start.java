package com.misavio.shareapps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in Robolectric as a launcher does and prints its rows: mvn -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Apps.install("org.example.notes", "Notes", true, 3000);
        Apps.install("org.example.camera", "Camera", true, 2000);
        for (String row : Apps.rows(Apps.start())) {
            System.out.println(row);
        }
    }
}
