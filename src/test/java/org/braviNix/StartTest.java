/*
 * Checks that a fresh start without jad properties opens the Cars list holding only the insert
 * row. containsAll lets other commands exist besides the four required.
 */
package org.braviNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheCarList() throws Exception {
        Phone.start();

        assertTrue(Phone.current() instanceof List);
        assertEquals("Cars", Phone.current().getTitle());
        assertEquals(Arrays.asList("[Insert new]"), Phone.rows());
        assertTrue(Phone.commands().containsAll(Arrays.asList("Insert", "Settings", "About", "Exit")));
    }
}
