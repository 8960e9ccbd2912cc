/*
 * Starts servers one after another on one temporary folder, so the known-pigs.txt written by one
 * enabled plug-in is read back by the next. Tests place saddled pigs, advance ticks around the
 * startup sweep and compare the saved lines. Each line holds world, x, y, z and a trailing count.
 * The handle's Y flag shows whether a pig is managed.
 */
package com.talvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Pig;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Pigs remembered across restarts, and which pigs the plug-in manages. */
public class PersistenceTest {

    /** Ticks until the startup sweep has run. */
    private static final int SWEEP = 40;

    /** A pig off the floor, in chunk (2, 2), stays where it is put. */
    private static final double PARKED = 40.5;

    /**
     * There is one folder per test method, shared by every server that test starts, so files
     * outlive a disable.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts a server on the same folder, lets its sweep run, and stops it. */
    private List<String> restart() throws Exception {
        TestServer host = new TestServer(folder.getRoot()).enable();
        host.ticks(SWEEP);
        host.disable();
        return host.knownPigs();
    }

    @Test
    public void savedPigInAnUnloadedChunkIsManagedAgainAfterARestart() throws Exception {
        TestServer first = new TestServer(folder.getRoot()).enable();
        first.saddledPig(PARKED, PARKED);
        // Stopping at SWEEP - 1 saves nothing, so the server runs one tick past SWEEP to get the
        // parked pig written, with count 0.
        first.ticks(SWEEP + 1);
        first.disable();
        assertEquals(Arrays.asList("world;40.5;64.0;40.5;0"), first.knownPigs());

        TestServer second = new TestServer(folder.getRoot());
        // The pig is made before enable, one block off the saved x. Its chunk is unloaded, so it
        // is not a living entity when the plug-in starts. Both 41.5 and 40.5 floor into chunk 2,
        // since 41 >> 4 = 2.
        Pig pig = second.saddledPig(PARKED + 1, PARKED);
        second.world.unloadChunk(2, 2);
        second.enable();
        second.ticks(SWEEP - 1);
        assertFalse(pig.getHandle().Y);
        second.ticks(1);
        // getLivingEntities leaves out pigs in unloaded chunks, so this holding shows that chunk
        // (2, 2) was loaded again on the sweep tick.
        assertTrue(second.world.getLivingEntities().contains(pig));
        assertTrue(pig.getHandle().Y);
    }

    @Test
    public void unmatchedRecordIsCarriedUntilItsThirdMissAndDamagedLinesAreSkipped() throws Exception {
        File file = new File(folder.getRoot(), "plugins/TalviNix/known-pigs.txt");
        file.getParentFile().mkdirs();
        // The first line has a non-numeric x and should be skipped. The second names a spot where
        // no server here creates a pig.
        Files.write(file.toPath(), Arrays.asList("world;oops;64.0;0.5", "world;100.5;64.0;100.5"));

        // Each restart with no matching pig raises the count, first to 1 and then to 2. The third
        // restart drops the line.
        assertEquals(Arrays.asList("world;100.5;64.0;100.5;1"), restart());
        assertEquals(Arrays.asList("world;100.5;64.0;100.5;2"), restart());
        assertEquals(Collections.emptyList(), restart());
    }

    @Test
    public void nothingIsSavedBeforeTheStartupSweep() throws Exception {
        TestServer host = new TestServer(folder.getRoot()).enable();
        host.saddledPig(PARKED, PARKED);
        host.ticks(SWEEP - 1);
        host.disable();
        assertEquals(Collections.emptyList(), host.knownPigs());
    }

    @Test
    public void loadingAChunkManagesItsSaddledPigsBeforeAnyTick() throws Exception {
        TestServer host = new TestServer(folder.getRoot());
        Pig pig = host.saddledPig(PARKED, PARKED);
        host.world.unloadChunk(2, 2);
        host.enable();
        // Loading fires ChunkLoadEvent at once, so Y is set and bs goes from 0.5 to 1.0 without a
        // tick.
        host.world.loadChunk(2, 2);
        assertTrue(pig.getHandle().Y);
        assertEquals(1.0F, pig.getHandle().bs, 0F);
    }

    @Test
    public void unsaddledPigIsHandedBackAndNoLongerSaved() throws Exception {
        TestServer host = new TestServer(folder.getRoot()).enable();
        Pig pig = host.saddledPig(PARKED, PARKED);
        host.ticks(SWEEP + 1);
        assertTrue(pig.getHandle().Y);

        // One tick without a saddle should clear Y and put bs back to 0.5, and the pig is then
        // missing from the saved file.
        pig.setSaddle(false);
        host.ticks(1);
        assertFalse(pig.getHandle().Y);
        assertEquals(0.5F, pig.getHandle().bs, 0F);
        host.disable();
        assertEquals(Collections.emptyList(), host.knownPigs());
    }
}
