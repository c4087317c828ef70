/*
 * Checks that ParentCache's single instance answers, for a device, the address last passed to
 * setParent. That is null before any call, each new address replaces the one before, and setting
 * null gives null again.
 */
package nl.solvotra.wisensys.sensorgraph.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.RangeExtender;

class ParentCacheTest {

    @Test
    void answersTheParentTheLastRoutingChangeSet() {
        RangeExtender device = new RangeExtender(null, null);
        DeviceAddress base = new DeviceAddress(1, 135, 0x10);
        DeviceAddress extender = new DeviceAddress(1, 138, 0x20);

        assertNull(ParentCache.getInstance().getParent(device));

        ParentCache.getInstance().setParent(device, base);
        // getInstance returns the same object on every call, so a parent set through one call is
        // read through the next.
        assertSame(ParentCache.getInstance(), ParentCache.getInstance());
        assertEquals(base, ParentCache.getInstance().getParent(device));

        ParentCache.getInstance().setParent(device, extender);
        assertEquals(extender, ParentCache.getInstance().getParent(device));

        ParentCache.getInstance().setParent(device, null);
        assertNull(ParentCache.getInstance().getParent(device));
    }
}
