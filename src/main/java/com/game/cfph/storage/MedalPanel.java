/*
 * Shows earned medals in a clipped, horizontally scrolling row, one 36 px slot per medal.
 * buildMedals reads type and value pairs from the shared message queue and creates one SegmentBar
 * per pair, and drawMedals draws them with the inherited scroll offset. drawMedals reads the
 * medals vector, so it needs a prior buildMedals call with a non-null queue.
 */
package com.game.cfph.storage;

import android.graphics.Canvas;

import com.game.cfph.res.SegmentBar;
import com.velrono.cfw_mm.R;

import java.util.Vector;

public final class MedalPanel extends SlidingPanel {
    private Vector medals = null;

    public MedalPanel() {
        super(42, 96, 164, 144, false);
    }

    @Override
    public final void release() {
        super.release();
        this.medals = null;
    }

    public final void drawMedals(Canvas g) {
        GraphicsUtil.clipCanvas(g, this.left, this.top, this.width, this.height);
        int count = this.medals.size();
        for (byte i = 0; i < count; i++) {
            ((SegmentBar) this.medals.elementAt(i)).drawAt(g, this.scrollX);
        }
        GraphicsUtil.clipCanvas(g, 0, 0, 480, 320);
    }

    // The queue holds pairs of (medal type, value).
    public final void buildMedals() {
        // Fixed slot width, used for both each medal's x position and the content width.
        this.itemSize = 36;
        if (GameHelper.messageQueue != null) {
            // Pairs are counted by halving the size, so an odd trailing element is ignored.
            int count = GameHelper.messageQueue.size() / 2;
            this.medals = new Vector(count, 1);
            for (byte i = 0; i < count; i++) {
                byte medalType = ((Byte) GameHelper.messageQueue.elementAt(i * 2)).byteValue();
                // Types 0 to 19 each pick a drawable. Any other type passes -1 as the resource id.
                SegmentBar medal = new SegmentBar(medalType == 0 ? R.drawable.medal_0 :    medalType == 9 ? R.drawable.medal_9 :
                                                 medalType == 8 ? R.drawable.medal_8 :    medalType == 7 ? R.drawable.medal_7 :
                                                 medalType == 3 ? R.drawable.medal_3 :    medalType == 1 ? R.drawable.medal_1 :
                                                 medalType == 4 ? R.drawable.medal_4 :    medalType == 5 ? R.drawable.medal_5 :
                                                 medalType == 2 ? R.drawable.medal_2 :    medalType == 6 ? R.drawable.medal_6 :
                                                 medalType == 10 ? R.drawable.medal_10 :  medalType == 11 ? R.drawable.medal_11 :
                                                 medalType == 12 ? R.drawable.medal_12 :  medalType == 13 ? R.drawable.medal_13 :
                                                 medalType == 14 ? R.drawable.medal_14 :  medalType == 15 ? R.drawable.medal_15 :
                                                 medalType == 16 ? R.drawable.medal_16 :  medalType == 17 ? R.drawable.medal_17 :
                                                 medalType == 18 ? R.drawable.medal_18 :  medalType == 19 ? R.drawable.medal_19 : -1,
                                                 ((Byte) GameHelper.messageQueue.elementAt((i * 2) + 1)).byteValue(), this.left + (i * 36), this.top);
                this.medals.add(medal);
                // totalSize is added to, never reset, so each call adds 36 per medal on top of the
                // earlier total.
                this.totalSize += this.itemSize;
            }
            updateScrollable();
        }
    }
}
