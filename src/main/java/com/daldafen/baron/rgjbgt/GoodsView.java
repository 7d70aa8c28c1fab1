/*
 * Runs a find-the-match picture game: eighteen images are each placed three times on a 9 by 6 grid
 * of randomly rotated, randomly sized sprites, and one target image is drawn large below the grid.
 * buildGrid shuffles the image indices and lays them into grid slots, then buildSprites turns each
 * slot into a sprite, so the two must run in that order. Taps on a sprite showing the target add a
 * red ring to the matched list. Once three rings exist, matched is cleared and a new target, grid
 * and sprites are made.
 */
package com.daldafen.baron.rgjbgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import game.Marker;
import game.Sprite;

public class GoodsView extends View {
    public final Paint paint = new Paint();

    /**
     * Holds the 18 decoded images; a position in this list is the image index used by
     * shuffledIndices, sprites, slots and centerIndex.
     */
    public final ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public final ArrayList<Sprite> sprites = new ArrayList<>();
    public final ArrayList<Marker> slots = new ArrayList<>();
    /**
     * Three copies of every image index in random order; entry k picks the image for slot k and
     * for sprite k.
     */
    public final ArrayList<Integer> shuffledIndices = new ArrayList<>();
    /**
     * Centres of sprites already ringed this round; the third entry ends the round in
     * onTouchEvent.
     */
    public final ArrayList<Marker> matched = new ArrayList<>();

    /**
     * Image index the player must find, from 0 to bitmaps.size() - 1; each round it matches
     * exactly three sprites because every index is placed three times.
     */
    public int centerIndex;

    /**
     * Display width in pixels, read once at construction; every position and size below is a
     * fraction of it, so the layout scales with width only.
     */
    public final int screenWidth;

    public GoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;

        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.badge_1));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.bank));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.belfry));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.bust_1));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.bust_2));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.bust_3));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.bust_4));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.bust_5));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.bust_6));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.golden_1));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.golden_2));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.golden_3));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.golden_4));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.item_1));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.item_2));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.item_3));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.item_4));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.item_5));

        // buildGrid must come first, because buildSprites reads slots and shuffledIndices and
        // would find them empty.
        buildGrid();
        buildSprites();
    }

    public final void buildSprites() {
        sprites.clear();
        for (int i = 0; i < slots.size(); i++) {
            Sprite sprite = new Sprite();
            // Slot i was built from shuffledIndices.get(i), so the bitmap chosen here always
            // agrees with the sprite.index copied from the slot below.
            sprite.bitmap = bitmaps.get(shuffledIndices.get(i));
            sprite.rotation = new Random().nextInt(360);
            // Half the drawn side length: on a 1080 px screen it is 36 plus 0 to 35, so 36 to 71
            // px.
            sprite.size = screenWidth / 30 + new Random().nextInt(screenWidth / 30);
            sprite.index = slots.get(i).index;
            sprite.x = slots.get(i).x;
            sprite.y = slots.get(i).y;
            sprites.add(sprite);
        }
        // Picks the target; onTouchEvent also sets one before calling buildGrid, and this line
        // then replaces it.
        centerIndex = new Random().nextInt(bitmaps.size());
    }

    public final void buildGrid() {
        // every bitmap index appears three times before shuffling
        shuffledIndices.clear();
        for (int i = 0; i < bitmaps.size(); i++) {
            shuffledIndices.add(i);
            shuffledIndices.add(i);
            shuffledIndices.add(i);
        }
        Collections.shuffle(shuffledIndices);

        slots.clear();
        // 9 rows by 6 columns give 54 slots, one for each of the 18 × 3 shuffled entries; index (i
        // * 6) + j walks the list row by row, so the list needs at least 54 entries.
        for(int i=0; i < 9; i++) {
            for(int j=0; j < 6; j++) {
                // The grid step is a seventh of the width: on a 1080 px screen columns sit at x =
                // 154 to 925 and rows at y = 154 to 1388.
                slots.add(new Marker((j + 1) * screenWidth / 7, (i + 1) * screenWidth / 7, shuffledIndices.get((i * 6) + j)));
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        for(int index = 0; index < sprites.size(); index++){
            Sprite sprite = sprites.get(index);
            canvas.save();
            // Rotating about the sprite centre and restoring afterwards turns only this sprite;
            // without save and restore each rotation would add to the next one.
            canvas.rotate(sprite.rotation, sprite.x, sprite.y);
            canvas.drawBitmap(
                    sprite.bitmap,
                    null,
                    new RectF(
                            sprite.x - sprite.size,
                            sprite.y - sprite.size,
                            sprite.x + sprite.size,
                            sprite.y + sprite.size
                    ),
                    new Paint()
            );
            canvas.restore();
        }

        // Target image: a square of half-side w/10 centred at x = w/2 and y = 11w/7. On a 1080 px
        // screen that is a 216 px square centred at (540, 1697), below the last grid row.
        canvas.drawBitmap(
                bitmaps.get(centerIndex),
                null,
                new RectF(
                        (screenWidth) / 2 - screenWidth / 10,
                        (screenWidth * 11) / 7 - screenWidth / 10,
                        (screenWidth) / 2  + screenWidth / 10,
                        (screenWidth * 11) / 7  + screenWidth / 10
                ),
                new Paint()
        );


        // The shared paint is only used for the rings, so it is set up on each draw; a radius of
        // w/13 is 83 px on a 1080 px screen.
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);

        for(int index = 0; index < matched.size(); index++){
            Marker marker = matched.get(index);
            canvas.drawCircle(marker.x, marker.y, screenWidth / 13 , paint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only the initial press is handled; move and up events skip to the redraw and still
        // return true.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Bounds are checked without rotation, and every overlapping matching sprite not yet
            // ringed adds a marker, so one tap can count more than once.
            for (int index = 0; index < sprites.size(); index++) {
                Sprite sprite = sprites.get(index);
                boolean ringed = false;
                for (Marker marker : matched) {
                    // A sprite counts as ringed when a marker sits at its exact centre; slot
                    // centres are distinct, so this matches only that sprite.
                    ringed |= marker.x == sprite.x && marker.y == sprite.y;
                }

                RectF spriteRect = new RectF(
                        sprite.x - sprite.size,
                        sprite.y - sprite.size,
                        sprite.x + sprite.size,
                        sprite.y + sprite.size
                );

                if (spriteRect.contains(x, y) && sprite.index == centerIndex && !ringed) {
                    matched.add(new Marker(
                            sprite.x,
                            sprite.y,
                            0)
                    );
                }
            }

            // Three rings win the round: the board is rebuilt, giving every grid position a new
            // image, rotation and size.
            if(matched.size() >= 3){
                matched.clear();
                centerIndex = new Random().nextInt(bitmaps.size());
                buildGrid();
                buildSprites();
            }
        }

        invalidate();

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}
