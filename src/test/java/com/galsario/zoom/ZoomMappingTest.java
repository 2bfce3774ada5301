package com.galsario.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the zoom model maps the screen to the remote desktop, and how the policies fit it. */
@RunWith(RobolectricTestRunner.class)
public class ZoomMappingTest {

    private static ZoomController controller(ZoomPolicy policy, int sw, int sh) {
        ZoomController c = new ZoomController(policy);
        c.setVideoSize(1280, 800);
        c.setSurfaceSize(sw, sh);
        return c;
    }

    @Test
    public void fitCenterLetterboxesAndMapsBothWays() {
        ZoomModel m = controller(new FitCenterZoomPolicy(), 1000, 1000).getModel();
        assertEquals(1000f / 1280, m.getRatio(), 0.0001f);
        assertEquals(0, m.getOffsetX());
        assertEquals((1000 - 625) / 2, m.getOffsetY());
        PointF p = m.toContent(500, 500);
        assertEquals(640, p.x, 1);
        assertEquals(400, p.y, 1);
        PointF back = m.toSurface(p.x, p.y);
        assertEquals(500, back.x, 0.01f);
        assertTrue(m.isOutside(500, 100));
        assertFalse(m.isOutside(500, 200));
    }

    @Test
    public void adaptivePolicyFillsThePortraitHeight() {
        ZoomModel m = controller(new AdaptiveZoomPolicy(), 400, 640).getModel();
        assertEquals(640f / 800, m.getRatio(), 0.0001f);
        assertEquals(0, m.getOffsetY());
    }

    @Test
    public void zoomKeepsThePointUnderTheFingersAndPanStopsAtTheEdges() {
        ZoomController c = controller(new FitCenterZoomPolicy(), 640, 400);
        c.zoomAt(2f, 320, 200);
        ZoomModel m = c.getModel();
        assertEquals(2f, m.getRatio(), 0f);
        assertEquals(640, m.toContent(320, 200).x, 1);
        c.pan(5000, 5000);
        assertEquals(0, m.getOffsetX());
        assertEquals(0, m.getOffsetY());
        c.pan(-99999, -99999);
        assertEquals(640 - 2560, m.getOffsetX());
        assertEquals(400 - 1600, m.getOffsetY());
        c.zoomAt(100f, 0, 0);
        assertEquals(10f, m.getRatio(), 0f);
    }
}
