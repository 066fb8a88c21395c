package com.belrano.djmixer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;

public class NinePatchBuilder {
    int width;
    int height;
    private ArrayList<Integer> horizontalStops = new ArrayList<Integer>();
    private ArrayList<Integer> verticalStops = new ArrayList<Integer>();

    Bitmap bitmap;
    Resources resources;

    public NinePatchBuilder(Resources resources, Bitmap bmp){
        width = bmp.getWidth();
        height = bmp.getHeight();

        this.bitmap = bmp;
        this.resources = resources;
    }

    /**
     * The second argument is a length, not an end: (10, 5) adds stops 10 and 15.
     */
    public NinePatchBuilder addHorizontalStretch(int startStop, int length) {
        horizontalStops.add(startStop);
        horizontalStops.add(startStop + length);
        return this;
    }
    public NinePatchBuilder addVerticalStretch(int startStop, int length) {
        verticalStops.add(startStop);
        verticalStops.add(startStop + length);
        return this;
    }

    /**
     * Takes (start, length) pairs. An array of odd length throws on the last index.
     */
    public NinePatchBuilder addVerticalStretches(int[] stretches) {
        if(stretches!=null){
            for(int i=0;i<stretches.length;i+=2){
                verticalStops.add(stretches[i]);
                verticalStops.add(stretches[i]+stretches[i+1]);
            }
        }
        return this;
    }
    public NinePatchBuilder addHorizontalStretches(int[] stretches) {
        if(stretches!=null){
            for(int i=0;i<stretches.length;i+=2){
                horizontalStops.add(stretches[i]);
                horizontalStops.add(stretches[i]+stretches[i+1]);
            }
        }
        return this;
    }

    /**
     *
     * The structure. (value in the parentheses indicate the size of the
     * corresponding field)
     * <pre>
     * {@code
     * struct Res_png_9patch
     * {
     *     // A 'boolean' value in the Java world, but 'int8_t' in C.
     *     int8_t wasDeserialized; // 8bits
     *     int8_t numXDivs; // 8 bits
     *     int8_t numYDivs; // 8 bits
     *     int8_t numColors; // 8 bits
     *     // C pointer to an array of int32_t. In Java, an array object
     *     // needs to be allocated
     *     int32_t* xDivs; // 32 bits
     *     int32_t* yDivs; // 32 bits
     *     int32_t paddingLeft; // 32 bits
     *     int32_t paddingRight; // 32 bits
     *     int32_t paddingTop; // 32 bits
     *     int32_t paddingBottom; // 32 bits
     *     // C pointer to an array of uint32_t.
     *     uint32_t* colors; // 32 bits
     * };
     * }
     * </pre>
     *
     * Each {@code int32_t} value is in the <strong>native</strong> byte order.
     */
    public byte[] toChunkBytes() {
        // With no stretches, the whole width becomes one stretch (0, width). The defaults stay in
        // the list after the first call.
        if(horizontalStops.size()==0){
            horizontalStops.add(0);
            horizontalStops.add(width);
        }
        else {
            // Stops are sorted as one list, so overlapping pairs interleave: (0,10) and (5,10)
            // give 0, 5, 10, 15.
            Collections.sort(horizontalStops);
        }
        if(verticalStops.size()==0){
            verticalStops.add(0);
            verticalStops.add(height);
        }
        else {
            Collections.sort(verticalStops);
        }

        // header (1 int), 7 ints for the struct fields, the stops, 9 ints for colors
        int bufferSize = (horizontalStops.size() + 8 + verticalStops.size() + 9) * 4;

        ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize).order(ByteOrder.nativeOrder());

        byte wasDeserialized = 0x01;

        byteBuffer.put(wasDeserialized);
        // The stop counts are written as signed bytes, so each axis must have at most 127 stops.
        byteBuffer.put((byte) horizontalStops.size());
        byteBuffer.put((byte) verticalStops.size());
        byteBuffer.put((byte) 9);

        // The pointer and padding fields are written as zero. The stop arrays and colours follow
        // directly after them.
        byteBuffer.putInt(0); // xDivs
        byteBuffer.putInt(0); // yDivs

        byteBuffer.putInt(0); // padding left
        byteBuffer.putInt(0); // padding right
        byteBuffer.putInt(0); // padding top
        byteBuffer.putInt(0); // padding bottom
        byteBuffer.putInt(0); // colors

        for (int stop : horizontalStops) {
            byteBuffer.putInt(stop);
        }
        for (int stop : verticalStops) {
            byteBuffer.putInt(stop);
        }

        // 9 color values, no color
        for (int i = 0; i < 9; ++i) {
            byteBuffer.putInt(1);
        }
        return byteBuffer.array();
    }

    /**
     * toChunkBytes changes the stop lists (defaults added, sorted), so every later call works on
     * those changed lists.
     */
    public NinePatch toNinePatch() {
        byte[] chunk = toChunkBytes();

        if(bitmap!=null) {
            return new NinePatch(bitmap, chunk, null);
        }

        return null;
    }

    public NinePatchDrawable toDrawable() {
        NinePatch np = toNinePatch();

        if(np!=null) {
            return new NinePatchDrawable(resources, np);
        }

        return null;
    }
}
