/*
 * Drives the game view that MainActivity places as its first content child, using Robolectric, and
 * checks the deck, tap matching, ring drawing and the start of a new round. The tap helper feeds
 * touch events straight into the view, and showing splits sprites by whether their index equals
 * the view's centerIndex. The test shares one view across all its steps, so each assertion depends
 * on the taps made before it.
 */
package com.daldafen.baron.rgjbgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import game.Sprite;

@RunWith(RobolectricTestRunner.class)
public class GoodsViewTest {
    /**
     * Sends only an ACTION_DOWN at the sprite's own coordinates, with no ACTION_UP, so the view
     * must act on the down event alone.
     */
    private static void tap(GoodsView view, Sprite sprite) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sprite.x, sprite.y, 0));
    }

    /**
     * With target true this returns sprites whose index equals centerIndex, and with false it
     * returns all the others.
     */
    private static ArrayList<Sprite> showing(GoodsView view, boolean target) {
        ArrayList<Sprite> found = new ArrayList<>();
        for (Sprite sprite : view.sprites) {
            if ((sprite.index == view.centerIndex) == target) {
                found.add(sprite);
            }
        }
        return found;
    }

    @Test
    public void tappingThreeTargetsStartsANewRound() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        GoodsView view = (GoodsView) content.getChildAt(0);

        // 54 sprites hold 18 distinct bitmaps, three of each, and every sprite's bitmap matches
        // bitmaps.get(index).
        assertEquals(54, view.sprites.size());
        HashMap<Bitmap, Integer> counts = new HashMap<>();
        for (Sprite sprite : view.sprites) {
            assertEquals(view.bitmaps.get(sprite.index), sprite.bitmap);
            counts.merge(sprite.bitmap, 1, Integer::sum);
        }
        assertEquals(18, counts.size());
        assertEquals(Collections.singleton(3), new HashSet<>(counts.values()));

        // Tapping a sprite that is not a target must leave matched empty.
        tap(view, showing(view, false).get(0));
        assertEquals(0, view.matched.size());

        ArrayList<Sprite> targets = showing(view, true);
        assertEquals(3, targets.size());
        tap(view, targets.get(0));
        // A second tap on the same target still leaves one match, so repeat taps are not counted
        // twice.
        tap(view, targets.get(0));
        assertEquals(1, view.matched.size());
        ArrayList<Integer> rings = new ArrayList<>();
        // This Canvas subclass records the paint colour of each drawCircle call, so the assertion
        // below expects exactly one ring, drawn in red.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                rings.add(paint.getColor());
            }
        });
        assertEquals(Arrays.asList(Color.RED), rings);

        tap(view, targets.get(1));
        // The first sprite is held before the third match so that assertNotSame can show the list
        // was refilled with new sprites, not kept.
        Sprite first = view.sprites.get(0);
        tap(view, targets.get(2));
        assertEquals(0, view.matched.size());
        assertEquals(54, view.sprites.size());
        assertNotSame(first, view.sprites.get(0));
    }
}
